package com.velritix.basiccore;

import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge that passes three form strings into the running program.
 */
public class FormDataInterface {

    /**
     * processFormData reads Run's static state. It is called by the page's script on the WebView
     * bridge thread, not the UI thread.
     */
    final Run run;

    /** Instantiate the interface and set the owning activity */
    public FormDataInterface(Run run) {
        this.run = run;
    }

	/** Process the three form data */
	@JavascriptInterface
    public void processFormData(String data1, String data2, String data3) {
    	// Ignored when no program runs; the form is submitted only if Run accepts the three
    	// strings.
    	if (Run.running)
    		if (Run.takeThreeStrings(data1, data2, data3))
    			Run.submitForm(run);
    }
}
