package filter;

/**
 * The pencil-sketch filter: a light background where the picture is flat and dark lines along its
 * edges. The edge strength of a pixel is the Sobel gradient of the luminance over its 3x3
 * neighbourhood; the threshold scales it into darkness, so a higher threshold gives darker lines
 * and more of them.
 */
public class ThresholdModel implements CameraSource {

    /**
     * Starts at 0.5, the value ActivityCamera sends for its starting 100 %. Set from the UI thread
     * while frames are filtered on another thread.
     */
    private volatile float threshold = 0.5f;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public void filter(byte[] luminance, int width, int height, byte[] out) {
        // Half of the threshold: a full black-to-white step (gradient 1020) is black at the start.
        final float gain = threshold * 0.5f;
        for (int y = 0; y < height; y++) {
            // Border pixels take their missing neighbours from the nearest row or column.
            int up = Math.max(y - 1, 0) * width;
            int row = y * width;
            int down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0);
                int right = Math.min(x + 1, width - 1);
                int a = luminance[up + left] & 0xff, b = luminance[up + x] & 0xff, c = luminance[up + right] & 0xff;
                int d = luminance[row + left] & 0xff, f = luminance[row + right] & 0xff;
                int g = luminance[down + left] & 0xff, h = luminance[down + x] & 0xff, i = luminance[down + right] & 0xff;
                int gx = (c + 2 * f + i) - (a + 2 * d + g);
                int gy = (g + 2 * h + i) - (a + 2 * b + c);
                int darkness = (int) ((Math.abs(gx) + Math.abs(gy)) * gain);
                out[row + x] = (byte) (255 - Math.min(darkness, 255));
            }
        }
    }
}
