// Stands in for Facebook Audience Network's AdError: what the banner's onError carries (read by nobody).
package com.facebook.ads;

public class AdError {
}
