/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** One acc platform of the config: its network tag, whether it is on, and its parameters. */
public class AccPlatform {
    private final AccParam accParam;
    private final boolean status;

    public AccPlatform(AccParam accParam, boolean status) {
        this.accParam = accParam;
        this.status = status;
    }

    public String getTag() {
        return accParam.getTag();
    }

    public boolean getStatus() {
        return status;
    }

    public AccParam getAccParam() {
        return accParam;
    }

    @Override
    public String toString() {
        return "AccPlatform{" + getTag() + ", status=" + status + '}';
    }
}
