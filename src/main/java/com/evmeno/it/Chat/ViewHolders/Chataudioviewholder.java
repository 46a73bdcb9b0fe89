/*
 * Extends the shared message row with the audio layout's total-time label and seek bar, both
 * looked up once from the row view that the base class keeps.
 */
package com.evmeno.it.Chat.ViewHolders;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmeno.it.R;

/**
 * Audio row of both chat lists.
 */
public class Chataudioviewholder extends Chatviewholder {
    public TextView total_time;
    public SeekBar seekBar;

    public Chataudioviewholder(View itemView) {
        super(itemView);
        total_time = (TextView) view.findViewById(R.id.total_time);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
    }
}
