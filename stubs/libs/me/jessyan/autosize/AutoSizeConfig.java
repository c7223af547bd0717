// Stand-in for AndroidAutoSize (me.jessyan:autosize): the design size and switches AutoSize reads.
// The density follows the design width alone and sp always equal dp (the app excludes the font
// scale), so the design height and the other switches are not kept, and nothing is logged.
package me.jessyan.autosize;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    /**
     * Zero until set; the library reads the design width from the manifest's meta-data.
     */
    private int designWidthInDp;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public void setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
    }

    public void setDesignHeightInDp(int designHeightInDp) {
    }

    public void setExcludeFontScale(boolean excludeFontScale) {
    }

    public void setLog(boolean log) {
    }

    public void setUseDeviceSize(boolean useDeviceSize) {
    }
}
