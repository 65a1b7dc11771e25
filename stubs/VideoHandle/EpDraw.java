// Stand-in for the EpMedia API (VideoHandle.EpDraw): a picture Debian's ffmpeg burns over a video.
package VideoHandle;

public class EpDraw {
    final String picPath;
    final int x, y;
    final float width, height;

    /** x, y, width, height in video pixels; isAnimation is ignored. */
    public EpDraw(String picPath, int x, int y, float width, float height, boolean isAnimation) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
