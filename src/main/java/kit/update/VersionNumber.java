package kit.update;

import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public class VersionNumber {
    private int mBuild = 0;
    /**
     * -1 marks a part as unparsed; isValid needs major, minor and patch all above -1, while build
     * defaults to 0.
     */
    private int mMajor = -1;
    private int mMinor = -1;
    private int mPatch = -1;

    public VersionNumber(String version) {
        if (version != null) {
            try {
                String[] splitVersion = version.split("\\.");
                if (splitVersion.length < 3 || splitVersion.length > 4) {
                    return;
                }
                this.mMajor = Integer.parseInt(splitVersion[0]);
                this.mMinor = Integer.parseInt(splitVersion[1]);
                this.mPatch = Integer.parseInt(splitVersion[2]);
                if (splitVersion.length == 4) {
                    this.mBuild = Integer.parseInt(splitVersion[3]);
                }
            } catch (NumberFormatException e) {
                reset();
            } catch (PatternSyntaxException e2) {
                reset();
            }
            // Minor and patch must be at most 99 and build at most 999, so 1.2.100 is reset to
            // invalid; the major part has no upper bound.
            if (this.mMinor > 99 || this.mPatch > 99 || this.mBuild > 999) {
                reset();
            }
        }
    }

    private void reset() {
        this.mMajor = -1;
        this.mMinor = -1;
        this.mPatch = -1;
        this.mBuild = 0;
    }

    public boolean isValid() {
        return this.mMajor > -1 && this.mMinor > -1 && this.mPatch > -1;
    }

    @Override
    public String toString() {
        if (this.mBuild == 0) {
            return String.format(Locale.ENGLISH, "%d.%d.%d", new Object[]{Integer.valueOf(this.mMajor), Integer.valueOf(this.mMinor), Integer.valueOf(this.mPatch)});
        }
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", new Object[]{Integer.valueOf(this.mMajor), Integer.valueOf(this.mMinor), Integer.valueOf(this.mPatch), Integer.valueOf(this.mBuild)});
    }
}
