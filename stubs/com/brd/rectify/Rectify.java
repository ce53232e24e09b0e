/*
 * Stand-in for the native document-rectify library com.brd.rectify.Rectify (no registry serves
 * it). Plain Java over the same RGBA byte buffers (4 bytes a pixel, as Bitmap.copyPixelsToBuffer
 * gives them): corner detection, perspective warp and the picture filters, each done simply.
 */
package com.brd.rectify;

import java.util.HashMap;
import java.util.Map;

public class Rectify {

    /**
     * Corner order used by getIntersection and setIntersection: top left, bottom left, top right,
     * bottom right.
     */
    private static final class Context {
        byte[] src;
        int width;
        int height;
        int outWidth;
        int outHeight;
        final int[] x = new int[4];
        final int[] y = new int[4];
        byte[] out;
    }

    private static final Map<Long, Context> contexts = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long createContext() {
        long handle = nextHandle++;
        contexts.put(handle, new Context());
        return handle;
    }

    /**
     * Unknown handles, 0 included, are ignored.
     */
    public static synchronized void destoryContext(long handle) {
        contexts.remove(handle);
    }

    private static synchronized Context get(long handle) {
        return contexts.get(handle);
    }

    /**
     * Stores the image and the wanted output size, and detects the document corners. Returns 0,
     * or -1 for an unknown handle or a buffer shorter than w * h * 4.
     */
    public static int putImgData(long handle, byte[] rgba, int width, int height, int outWidth, int outHeight) {
        Context ctx = get(handle);
        if (ctx == null || rgba == null || width <= 0 || height <= 0 || rgba.length < width * height * 4) {
            return -1;
        }
        ctx.src = rgba;
        ctx.width = width;
        ctx.height = height;
        ctx.outWidth = outWidth;
        ctx.outHeight = outHeight;
        ctx.out = null;
        detectCorners(ctx);
        return 0;
    }

    public static void getIntersection(long handle, int[] x, int[] y) {
        Context ctx = get(handle);
        if (ctx == null) {
            return;
        }
        System.arraycopy(ctx.x, 0, x, 0, 4);
        System.arraycopy(ctx.y, 0, y, 0, 4);
    }

    public static void setIntersection(long handle, int[] x, int[] y) {
        Context ctx = get(handle);
        if (ctx == null) {
            return;
        }
        System.arraycopy(x, 0, ctx.x, 0, 4);
        System.arraycopy(y, 0, ctx.y, 0, 4);
    }

    /**
     * Warps the corner quadrilateral onto an outWidth x outHeight image (bilinear sampling).
     */
    public static void wrap(long handle) {
        Context ctx = get(handle);
        if (ctx == null || ctx.src == null || ctx.outWidth <= 0 || ctx.outHeight <= 0) {
            return;
        }
        int ow = ctx.outWidth;
        int oh = ctx.outHeight;
        // Output corners TL, BL, TR, BR, matching the stored corner order.
        double[] h = homography(
                new double[]{0, 0, ow, ow}, new double[]{0, oh, 0, oh},
                new double[]{ctx.x[0], ctx.x[1], ctx.x[2], ctx.x[3]},
                new double[]{ctx.y[0], ctx.y[1], ctx.y[2], ctx.y[3]});
        byte[] src = ctx.src;
        int sw = ctx.width;
        int sh = ctx.height;
        byte[] out = new byte[ow * oh * 4];
        for (int v = 0; v < oh; v++) {
            double cy = v + 0.5;
            for (int u = 0; u < ow; u++) {
                double cx = u + 0.5;
                double w = h[6] * cx + h[7] * cy + 1;
                double sx = (h[0] * cx + h[1] * cy + h[2]) / w - 0.5;
                double sy = (h[3] * cx + h[4] * cy + h[5]) / w - 0.5;
                if (sx < 0) sx = 0;
                if (sy < 0) sy = 0;
                if (sx > sw - 1) sx = sw - 1;
                if (sy > sh - 1) sy = sh - 1;
                int x0 = (int) sx;
                int y0 = (int) sy;
                int x1 = Math.min(x0 + 1, sw - 1);
                int y1 = Math.min(y0 + 1, sh - 1);
                double fx = sx - x0;
                double fy = sy - y0;
                int p00 = (y0 * sw + x0) * 4;
                int p10 = (y0 * sw + x1) * 4;
                int p01 = (y1 * sw + x0) * 4;
                int p11 = (y1 * sw + x1) * 4;
                int o = (v * ow + u) * 4;
                for (int c = 0; c < 3; c++) {
                    double top = (src[p00 + c] & 0xFF) * (1 - fx) + (src[p10 + c] & 0xFF) * fx;
                    double bottom = (src[p01 + c] & 0xFF) * (1 - fx) + (src[p11 + c] & 0xFF) * fx;
                    out[o + c] = (byte) (int) (top * (1 - fy) + bottom * fy + 0.5);
                }
                out[o + 3] = (byte) 255;
            }
        }
        ctx.out = out;
    }

    /**
     * Copies the warped image into out (as much as fits).
     */
    public static void getImgData(long handle, byte[] out, int outWidth, int outHeight) {
        Context ctx = get(handle);
        if (ctx == null || ctx.out == null) {
            return;
        }
        System.arraycopy(ctx.out, 0, out, 0, Math.min(out.length, Math.min(ctx.out.length, outWidth * outHeight * 4)));
    }

    // ---- corner detection ----

    /**
     * Finds the largest bright region (paper is usually lighter than what it lies on) on a
     * reduced gray copy, closed so that lines of print do not split it, and takes its extreme
     * points as corners. Falls back to a 5% inset of the image when no page-sized region is found.
     */
    private static void detectCorners(Context ctx) {
        int w = ctx.width;
        int h = ctx.height;
        int step = Math.max(1, (Math.max(w, h) + 199) / 200);
        int gw = Math.max(1, w / step);
        int gh = Math.max(1, h / step);
        int[] gray = new int[gw * gh];
        int[] hist = new int[256];
        for (int j = 0; j < gh; j++) {
            for (int i = 0; i < gw; i++) {
                int sum = 0;
                for (int y = j * step; y < j * step + step; y++) {
                    for (int x = i * step; x < i * step + step; x++) {
                        int p = (y * w + x) * 4;
                        sum += luma(ctx.src[p] & 0xFF, ctx.src[p + 1] & 0xFF, ctx.src[p + 2] & 0xFF);
                    }
                }
                int g = sum / (step * step);
                gray[j * gw + i] = g;
                hist[g]++;
            }
        }
        int threshold = otsu(hist, gw * gh);
        boolean[] mask = new boolean[gw * gh];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = gray[i] > threshold;
        }
        mask = morph(morph(mask, gw, gh, true), gw, gh, false);
        // Largest 4-connected component of the mask.
        int[] label = new int[gw * gh];
        int[] queue = new int[gw * gh];
        int bestLabel = 0;
        int bestSize = 0;
        int next = 1;
        for (int start = 0; start < mask.length; start++) {
            if (label[start] != 0 || !mask[start]) {
                continue;
            }
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            label[start] = next;
            while (head < tail) {
                int p = queue[head++];
                int px = p % gw;
                int py = p / gw;
                int[] around = {px > 0 ? p - 1 : -1, px < gw - 1 ? p + 1 : -1, py > 0 ? p - gw : -1, py < gh - 1 ? p + gw : -1};
                for (int q : around) {
                    if (q >= 0 && label[q] == 0 && mask[q]) {
                        label[q] = next;
                        queue[tail++] = q;
                    }
                }
            }
            if (tail > bestSize) {
                bestSize = tail;
                bestLabel = next;
            }
            next++;
        }
        if (bestSize < gw * gh / 10) {
            inset(ctx);
            return;
        }
        // TL: min x+y; BL: max y-x; TR: max x-y; BR: max x+y.
        int[] best = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        int[] bx = new int[4];
        int[] by = new int[4];
        for (int p = 0; p < label.length; p++) {
            if (label[p] != bestLabel) {
                continue;
            }
            int x = p % gw;
            int y = p / gw;
            int[] score = {x + y, y - x, x - y, x + y};
            for (int k = 0; k < 4; k++) {
                boolean better = k == 0 ? score[k] < best[k] : score[k] > best[k];
                if (better) {
                    best[k] = score[k];
                    bx[k] = x;
                    by[k] = y;
                }
            }
        }
        for (int k = 0; k < 4; k++) {
            ctx.x[k] = Math.min(w - 1, bx[k] * step + step / 2);
            ctx.y[k] = Math.min(h - 1, by[k] * step + step / 2);
        }
        // A page-sized area is expected; a thin or tiny quadrilateral means detection failed.
        double area = Math.abs(cross(ctx, 0, 2, 3) + cross(ctx, 0, 3, 1)) / 2;
        if (area < (double) w * h / 10) {
            inset(ctx);
        }
    }

    /**
     * 5x5 dilation (dilate true) or erosion (dilate false) of a mask.
     */
    private static boolean[] morph(boolean[] mask, int gw, int gh, boolean dilate) {
        boolean[] out = new boolean[mask.length];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                boolean v = !dilate;
                for (int dy = -2; dy <= 2 && v != dilate; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        int nx = Math.max(0, Math.min(gw - 1, x + dx));
                        int ny = Math.max(0, Math.min(gh - 1, y + dy));
                        if (mask[ny * gw + nx] == dilate) {
                            v = dilate;
                            break;
                        }
                    }
                }
                out[y * gw + x] = v;
            }
        }
        return out;
    }

    private static double cross(Context c, int a, int b, int d) {
        return (double) (c.x[b] - c.x[a]) * (c.y[d] - c.y[a]) - (double) (c.y[b] - c.y[a]) * (c.x[d] - c.x[a]);
    }

    private static void inset(Context ctx) {
        int dx = ctx.width / 20;
        int dy = ctx.height / 20;
        int r = ctx.width - 1 - dx;
        int b = ctx.height - 1 - dy;
        int[] x = {dx, dx, r, r};
        int[] y = {dy, b, dy, b};
        System.arraycopy(x, 0, ctx.x, 0, 4);
        System.arraycopy(y, 0, ctx.y, 0, 4);
    }

    private static int otsu(int[] hist, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * hist[i];
        }
        long sumB = 0;
        int weightB = 0;
        double bestVar = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightB += hist[t];
            if (weightB == 0) continue;
            int weightF = total - weightB;
            if (weightF == 0) break;
            sumB += (long) t * hist[t];
            double meanB = (double) sumB / weightB;
            double meanF = (double) (sum - sumB) / weightF;
            double between = (double) weightB * weightF * (meanB - meanF) * (meanB - meanF);
            if (between > bestVar) {
                bestVar = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /**
     * 3x3 homography mapping (fromX, fromY)[i] onto (toX, toY)[i] for four points; h[8] is 1.
     */
    private static double[] homography(double[] fromX, double[] fromY, double[] toX, double[] toY) {
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++) {
            a[2 * i] = new double[]{fromX[i], fromY[i], 1, 0, 0, 0, -fromX[i] * toX[i], -fromY[i] * toX[i], toX[i]};
            a[2 * i + 1] = new double[]{0, 0, 0, fromX[i], fromY[i], 1, -fromX[i] * toY[i], -fromY[i] * toY[i], toY[i]};
        }
        // Gaussian elimination with partial pivoting.
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int r = col + 1; r < 8; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) pivot = r;
            }
            double[] t = a[col];
            a[col] = a[pivot];
            a[pivot] = t;
            if (Math.abs(a[col][col]) < 1e-12) {
                // Degenerate corners: fall back to a plain scale.
                return new double[]{(toX[3] - toX[0]) / Math.max(1, fromX[3] - fromX[0]), 0, toX[0],
                        0, (toY[3] - toY[0]) / Math.max(1, fromY[3] - fromY[0]), toY[0], 0, 0};
            }
            for (int r = 0; r < 8; r++) {
                if (r == col) continue;
                double f = a[r][col] / a[col][col];
                for (int k = col; k < 9; k++) {
                    a[r][k] -= f * a[col][k];
                }
            }
        }
        double[] h = new double[8];
        for (int i = 0; i < 8; i++) {
            h[i] = a[i][8] / a[i][i];
        }
        return h;
    }

    // ---- filters: each writes every pixel of dst with alpha 255; src and dst may be the same ----

    private static int luma(int r, int g, int b) {
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5);
    }

    private static void applyLut(byte[] src, int width, int height, byte[] dst, int[] lut) {
        int n = width * height * 4;
        for (int p = 0; p < n; p += 4) {
            dst[p] = (byte) lut[src[p] & 0xFF];
            dst[p + 1] = (byte) lut[src[p + 1] & 0xFF];
            dst[p + 2] = (byte) lut[src[p + 2] & 0xFF];
            dst[p + 3] = (byte) 255;
        }
    }

    public static void grayImage(byte[] src, int width, int height, byte[] dst) {
        int n = width * height * 4;
        for (int p = 0; p < n; p += 4) {
            byte g = (byte) luma(src[p] & 0xFF, src[p + 1] & 0xFF, src[p + 2] & 0xFF);
            dst[p] = g;
            dst[p + 1] = g;
            dst[p + 2] = g;
            dst[p + 3] = (byte) 255;
        }
    }

    /**
     * value 0..100, 50 unchanged: a gamma curve from 2 (darker) to 0.5 (brighter).
     */
    public static void brightenImage(byte[] src, int width, int height, byte[] dst, double value) {
        double gamma = Math.pow(2, -(value - 50) / 50);
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            lut[i] = clamp(255 * Math.pow(i / 255.0, gamma));
        }
        applyLut(src, width, height, dst, lut);
    }

    /**
     * value -100..100, 0 unchanged: -100 is gray, 100 doubles the distance from gray.
     */
    public static void saturationImage(byte[] src, int width, int height, byte[] dst, double value) {
        double f = 1 + value / 100;
        int n = width * height * 4;
        for (int p = 0; p < n; p += 4) {
            int r = src[p] & 0xFF;
            int g = src[p + 1] & 0xFF;
            int b = src[p + 2] & 0xFF;
            int y = luma(r, g, b);
            dst[p] = (byte) clamp(y + (r - y) * f);
            dst[p + 1] = (byte) clamp(y + (g - y) * f);
            dst[p + 2] = (byte) clamp(y + (b - y) * f);
            dst[p + 3] = (byte) 255;
        }
    }

    /**
     * value 0..100, 50 unchanged: above 50 the black and white points move in (more contrast),
     * below 50 the output range narrows (less contrast).
     */
    public static void levelImage(byte[] src, int width, int height, byte[] dst, double value) {
        double t = (value - 50) / 50 * 64;
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            if (t >= 0) {
                lut[i] = clamp((i - t) * 255 / (255 - 2 * t));
            } else {
                lut[i] = clamp(-t + i * (255 + 2 * t) / 255);
            }
        }
        applyLut(src, width, height, dst, lut);
    }

    /**
     * 3x3 sharpening kernel (centre 5, edges -1); border pixels are copied.
     */
    public static void sharpenImage(byte[] src, int width, int height, byte[] dst) {
        byte[] in = src == dst ? src.clone() : src;
        int stride = width * 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * stride + x * 4;
                boolean border = x == 0 || y == 0 || x == width - 1 || y == height - 1;
                for (int c = 0; c < 3; c++) {
                    int v = in[p + c] & 0xFF;
                    if (!border) {
                        v = 5 * v - (in[p + c - 4] & 0xFF) - (in[p + c + 4] & 0xFF)
                                - (in[p + c - stride] & 0xFF) - (in[p + c + stride] & 0xFF);
                    }
                    dst[p + c] = (byte) clamp(v);
                }
                dst[p + 3] = (byte) 255;
            }
        }
    }

    /**
     * Black and white by local mean: a pixel is black when darker than ratio times the mean gray
     * around it (block means over a 32-block grid on the longer side, interpolated).
     */
    public static void localBinaryzation(byte[] src, int width, int height, byte[] dst, double ratio) {
        int block = Math.max(8, Math.max(width, height) / 32);
        int bw = (width + block - 1) / block;
        int bh = (height + block - 1) / block;
        double[] mean = new double[bw * bh];
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                int x1 = Math.min(width, bx * block + block), y1 = Math.min(height, by * block + block);
                long sum = 0;
                int count = 0;
                for (int y = by * block; y < y1; y++) {
                    for (int x = bx * block; x < x1; x++) {
                        int p = (y * width + x) * 4;
                        sum += luma(src[p] & 0xFF, src[p + 1] & 0xFF, src[p + 2] & 0xFF);
                        count++;
                    }
                }
                mean[by * bw + bx] = (double) sum / Math.max(1, count);
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int gray = luma(src[p] & 0xFF, src[p + 1] & 0xFF, src[p + 2] & 0xFF);
                byte v = gray < interpolate(mean, bw, bh, block, x, y) * ratio ? 0 : (byte) 255;
                dst[p] = v;
                dst[p + 1] = v;
                dst[p + 2] = v;
                dst[p + 3] = (byte) 255;
            }
        }
    }

    /**
     * Bilinear value at pixel (x, y) of a grid holding one value per block x block cell.
     */
    private static double interpolate(double[] grid, int bw, int bh, int block, int x, int y) {
        double gy = Math.max(0, Math.min(bh - 1, (y + 0.5) / block - 0.5));
        double gx = Math.max(0, Math.min(bw - 1, (x + 0.5) / block - 0.5));
        int y0 = (int) gy, x0 = (int) gx;
        int y1 = Math.min(bh - 1, y0 + 1), x1 = Math.min(bw - 1, x0 + 1);
        double fy = gy - y0, fx = gx - x0;
        return (grid[y0 * bw + x0] * (1 - fx) + grid[y0 * bw + x1] * fx) * (1 - fy)
                + (grid[y1 * bw + x0] * (1 - fx) + grid[y1 * bw + x1] * fx) * fy;
    }

    /**
     * Whitens the paper: each channel is divided by the local background (the mean of the
     * brighter half of each block, interpolated), then the ink is darkened by gain. mode and level
     * are taken for the library's signature and do not change the result.
     */
    public static void bestBackdrop(byte[] src, int width, int height, byte[] dst, int mode, double gain, int level) {
        int block = Math.max(8, Math.max(width, height) / 32);
        int bw = (width + block - 1) / block;
        int bh = (height + block - 1) / block;
        double[][] bg = new double[3][bw * bh];
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                int x0 = bx * block, y0 = by * block;
                int x1 = Math.min(width, x0 + block), y1 = Math.min(height, y0 + block);
                long sumGray = 0;
                int count = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int p = (y * width + x) * 4;
                        sumGray += luma(src[p] & 0xFF, src[p + 1] & 0xFF, src[p + 2] & 0xFF);
                        count++;
                    }
                }
                double meanGray = (double) sumGray / Math.max(1, count);
                double[] sum = new double[3];
                int bright = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int p = (y * width + x) * 4;
                        if (luma(src[p] & 0xFF, src[p + 1] & 0xFF, src[p + 2] & 0xFF) >= meanGray) {
                            sum[0] += src[p] & 0xFF;
                            sum[1] += src[p + 1] & 0xFF;
                            sum[2] += src[p + 2] & 0xFF;
                            bright++;
                        }
                    }
                }
                for (int c = 0; c < 3; c++) {
                    bg[c][by * bw + bx] = Math.max(1, sum[c] / Math.max(1, bright));
                }
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                for (int c = 0; c < 3; c++) {
                    double back = interpolate(bg[c], bw, bh, block, x, y);
                    double norm = Math.min(255, (src[p + c] & 0xFF) * 255 / back);
                    dst[p + c] = (byte) clamp(255 - (255 - norm) * gain);
                }
                dst[p + 3] = (byte) 255;
            }
        }
    }
}
