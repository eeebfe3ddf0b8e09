package com.welronix.ui.scene.feedbackandmore;

import com.welronix.ui.control.DialogView;

/**
 * This is a helper class that unifies our logic for running cancelable actions.
 * 
 * The action runs on its own thread while a "Please wait..." dialog with a
 * cancel button is shown.
 **/
class CancelableAction {
    
    abstract static class CancelableRunnable implements Runnable {
        
        /**
         * cancel only sets this flag and never interrupts the thread. toRun must check it to stop
         * early.
         */
        protected volatile boolean canceled;
        
        // Cancel any further work.
        void cancel() {
            canceled = true;
        }
        
    }
    
    
    static void runCancelable(DialogView.DialogDisplayer dialogDisplayer, final CancelableRunnable toRun, final Runnable onCanceled) {

        DialogView.DialogListener listener = new DialogView.DialogListener() {

            // The dialog's only button is Cancel, so any completion counts as cancellation. The
            // flag is set before onCanceled runs.
            @Override
            public void dialogComplete(DialogView dialogView) {
                toRun.cancel();
                onCanceled.run();
            }

        };

        String[] buttons = new String[] { "Cancel" };
        DialogView.ask(listener, dialogDisplayer, "Please wait...", buttons);
        new Thread(toRun, "Cancelable action thread").start();
    }

}
