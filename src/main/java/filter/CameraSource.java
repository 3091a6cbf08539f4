package filter;

/**
 * The filter stage that both live preview frames and saved photos pass through.
 */
public interface CameraSource {
    /**
     * Filters a picture given as luminance, one unsigned byte a pixel, row after row.
     *
     * @param luminance width * height values from 0 (black) to 255 (white)
     * @param out       receives width * height grey levels of the filtered picture
     */
    void filter(byte[] luminance, int width, int height, byte[] out);
}
