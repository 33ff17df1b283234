/*
 * Starts with savedSuccessfully false. The saver sets success and any exception through
 * package-private setters, so code outside the package can only read the data and the flag.
 */
package com.veltevio.xsj.crasheye;

/**
 * The outcome of one save to a record file, handed to CrasheyeCallback.dataSaverResponse.
 */
public class DataSaverResponse {

    private String data;
    /**
     * The path and the exception are stored but have no getter here.
     */
    private String filepath;
    private boolean savedSuccessfully;
    private Exception exception;

    DataSaverResponse(String data, String filepath) {
        this.data = data;
        this.filepath = filepath;
    }

    public String getData() {
        return data;
    }

    public boolean getSavedSuccessfully() {
        return savedSuccessfully;
    }

    void setSavedSuccessfully(boolean savedSuccessfully) {
        this.savedSuccessfully = savedSuccessfully;
    }

    void setException(Exception exception) {
        this.exception = exception;
    }
}
