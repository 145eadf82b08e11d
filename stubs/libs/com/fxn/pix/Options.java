// Stand-in for the Pix image picker library (com.fxn.pix), which no registry serves: written for this
// project from how the app uses it. The settings Pix.start reads: the request code and the most
// images to pick. The stand-in picker has no camera, so the camera settings change nothing.
package com.fxn.pix;

public class Options {

    public enum Mode {
        Picture
    }

    private int mRequestCode;
    private int mCount = 1;

    private Options() {
    }

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** The most images that can be picked. */
    public Options setCount(int count) {
        mCount = count;
        return this;
    }

    public Options setFrontfacing(boolean frontFacing) {
        return this;
    }

    public Options setMode(Mode mode) {
        return this;
    }

    public Options setScreenOrientation(int screenOrientation) {
        return this;
    }

    int getRequestCode() {
        return mRequestCode;
    }

    int getCount() {
        return mCount;
    }
}
