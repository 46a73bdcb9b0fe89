// Stands in for com.gmail.samehadar:iosdialog's IOSDialog: a small Dialog holding a spinner;
// the builder's cancelable setting is honoured, spinner direction and message gravity are kept as given.
package com.gmail.samehadar.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class IOSDialog extends Dialog {

    IOSDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(cancelable);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setSpinnerClockwise(boolean clockwise) {
            return this;
        }

        public Builder setMessageContentGravity(int gravity) {
            return this;
        }

        public IOSDialog build() {
            return new IOSDialog(context, cancelable);
        }
    }
}
