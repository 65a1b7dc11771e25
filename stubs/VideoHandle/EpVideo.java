// Stand-in for the EpMedia API (VideoHandle.EpVideo): an input video for Debian's ffmpeg.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String path;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    public EpVideo addDraw(EpDraw d) {
        draws.add(d);
        return this;
    }
}
