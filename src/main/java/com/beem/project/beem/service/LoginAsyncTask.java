/*
 * Runs the login on the AsyncTask background thread through the first facade passed to execute. A
 * false result leaves the reason in mErrorMessage, to be read after the task finishes.
 */
package com.beem.project.beem.service;

import android.os.AsyncTask;

import com.beem.project.beem.service.aidl.IXmppConnection;
import com.beem.project.beem.service.aidl.IXmppFacade;

/**
 * Logs in through the facade passed to execute; subclasses act on the result.
 */
public class LoginAsyncTask extends AsyncTask<IXmppFacade, Integer, Boolean> {

    private String mErrorMessage;

    @Override
    protected Boolean doInBackground(IXmppFacade... params) {
        try {
            IXmppConnection connection = params[0].createConnection();
            if (connection.login()) {
                return true;
            }
            mErrorMessage = connection.getErrorMessage();
        } catch (Exception e) {
            // String.valueOf turns an exception without a message into the text "null".
            mErrorMessage = String.valueOf(e.getMessage());
        }
        return false;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
