/*
 * Click listener that makes its GridPasswordView restart input whenever the bound view is tapped.
 */
package com.github.velnelin;

import android.view.View;

class ClearButtonListener implements View.OnClickListener {

    private final GridPasswordView passwordView;

    ClearButtonListener(GridPasswordView gridPasswordView) {
        passwordView = gridPasswordView;
    }

    @Override
    public void onClick(View v) {
         passwordView.restartInput();
    }
}
