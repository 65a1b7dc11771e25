// Stand-in for the EpMedia API (VideoHandle.CmdList): ffmpeg arguments for Debian's ffmpeg.
package VideoHandle;

import java.util.ArrayList;

public class CmdList extends ArrayList<String> {
    public CmdList append(String s) {
        add(s);
        return this;
    }
}
