/*
 * Turns an Android bitmap into data for a TSPL label printer. The constructor scales the source to
 * a pixel size chosen from the unit, fit mode and label type, then copies its ARGB pixels into the
 * shared pixels array. A dither method, called directly or through prepareImage, rewrites that
 * array as pure black and white and keeps the result in a separate print bitmap. getImageData
 * packs the array at one bit per pixel, and the string builders produce the TSPL text around those
 * bytes. Calls should go constructor, dither, then getImageData, because the packer reads whatever
 * the array holds at that moment.
 */
package BriraVel.mylibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class PrintLabelImage {
    private int bm_width;
    /**
     * Only the inch path uses this; the mm path uses a fixed 8 pixels per mm, which is about 203
     * divided by 25.4.
     */
    int xdpi=203;
    /**
     * bm_source is the scaled image that getBitmap returns. bm_print is the dithered copy,
     * recycled and replaced on each dither call.
     */
    private Bitmap bm_print, bm_source;
    /**
     * Row-major ARGB pixels of bm_source with stride bm_width. Dither methods overwrite it in
     * place with Color.BLACK or Color.WHITE, and getImageData reads it.
     */
    private int[] pixels;
    private int bm_height;
    public enum Dither {
        FLOYD_STEINBERG, MATRIX_2X2, MATRIX_4X4, THRESHOLD,Dither_Jarvis_Judice_Ninke
    }

    /**
     * fitImage 0 sizes the image by label type, 1 scales it to the unit-based width keeping the
     * aspect ratio, and 2 stretches it to the width and height. Any other value leaves it
     * unscaled.
     */
    public PrintLabelImage(Bitmap aSource, int width, int height, String unit, int fitImage,int labelType) {

        // When scaling produces a new bitmap, getResizedBitmap recycles aSource, so the caller
        // must not draw from aSource afterwards.
        bm_source = aSource;
        int bm_original_width = bm_source.getWidth();
        int bm_origina_height = bm_source.getHeight();
        int targetWidth;
        int targetHeight;

        // 根据单位转换宽度和高度为像素
        if (unit.equals("mm")) {
            // 转换为毫米为单位（1 mm ≈ 8 pixels）
            // 输入的单位为毫米

            targetWidth = (width>102?102:width) * 8;  // 毫米转像素
            // For example, 50 mm gives 400 px. Widths above 102 clamp to 102, giving 816 px, while
            // height is not clamped.
            targetHeight = height * 8;  // 毫米转像素
        } else if (unit.equals("inch")) {
            // 转换为英寸为单位（1 inch = 203 pixels）
            targetWidth = (width>4?4:width) * this.xdpi;  // 英寸转像素
            // For example, 3 inches gives 609 px. Widths above 4 clamp to 4, giving 812 px.
            targetHeight = height * this.xdpi;  // 英寸转像素
        } else {
            // 默认单位为毫米
            targetWidth = (width>102?102:width) * 8;  // 毫米转像素
            targetHeight = height * 8;  // 毫米转像素
        }

    // 如果fitImage等于0，根据标签纸类型调整图像大小
        if (fitImage == 0) {
            // Mode 0 replaces the unit-based width with 384 for type 0, 576 for type 1 and 810
            // otherwise, but an image already narrower keeps its own width. A 1000x500 source on
            // type 0 gives ratio 0.384 and a 384x192 result. A 300-wide source stays at 300.
            if (labelType == 0) {
                // 标签纸宽度为48mm，约384像素
                targetWidth = 384;
                if (bm_original_width <= targetWidth) {
                    targetWidth = bm_original_width; // 使用原始宽度
                }
            } else if (labelType == 1) {
                // 标签纸宽度为71mm，约576像素
                targetWidth = 576;
                if (bm_original_width <= targetWidth) {
                    targetWidth = bm_original_width; // 使用原始宽度
                }
            } else {
                // 最大宽度810像素
                targetWidth = 810;
                // Both branches apply the same test, so every type other than 0 and 1 caps the
                // width at 810.
                if (labelType == 2 && bm_original_width <= targetWidth) {
                    targetWidth = bm_original_width; // 使用原始宽度
                }else if (bm_original_width <= targetWidth) {
                    targetWidth = bm_original_width; // 使用原始宽度
                }
            }
            // 计算新宽度相对于原始宽度的比例
            float widthRatio = (float) targetWidth / (float) bm_original_width;
            // 根据比例计算新高度，保持宽高比
            targetHeight = Math.round(bm_origina_height * widthRatio);
            // 调整后的图像尺寸
            bm_source = getResizedBitmap(aSource, targetWidth, targetHeight);
        } else if (fitImage == 1) {
            // 按目标宽度缩放，保持宽高比
            float widthRatio = (float) targetWidth / (float) bm_original_width;
            // 根据比例计算新高度，保持宽高比
            targetHeight = Math.round(bm_origina_height * widthRatio);
            // 调整后的图像尺寸
            bm_source = getResizedBitmap(aSource, targetWidth, targetHeight);
        } else if (fitImage == 2) {
            // 拉伸到目标宽度和高度
            bm_source = getResizedBitmap(aSource, targetWidth, targetHeight);
        }

        // 更新新的宽度和高度
        bm_width = bm_source.getWidth();
        // The array is sized from the final bitmap, so its length always equals bm_width times
        // bm_height.
        bm_height = bm_source.getHeight();
        pixels = new int[bm_width * bm_height];
        bm_source.getPixels(
                pixels, 0, bm_width, 0, 0, bm_width, bm_height);

    }

    /**
     * Scales both axes independently with a Matrix and no bitmap filtering. For example, 1000x500
     * to 384x192 gives 0.384 on each axis.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 计算缩放因子
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 使用Matrix对图像进行缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 执行缩放
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        // 释放原始Bitmap内存
        if (resizedBitmap != bm) bm.recycle();

        return resizedBitmap;
    }

    private int mmToPixels(float mm, int dpi) {
        // For example, 48 mm at 203 dpi is 1.8898 inches times 203, which rounds to 384 px.
        return Math.round((mm / 25.4f) * dpi); // 1英寸 = 25.4毫米
    }

    private int inchToPixels(float inch, int dpi) {
        return Math.round(inch * dpi); // 1英寸 = dpi像素
    }

    /**
     * Uses the smaller ratio so the image fits inside the box without distortion. A 1000x500
     * source in 384x400 gets ratios 0.384 and 0.8, so it becomes 384x192.
     */
    private Bitmap scaleToFitWithAspectRatio(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        // 计算宽度和高度的缩放因子
        float widthRatio = (float) targetWidth / sourceWidth;
        float heightRatio = (float) targetHeight / sourceHeight;

        // 使用较小的缩放因子来保持长宽比
        float scaleFactor = Math.min(widthRatio, heightRatio);

        // 计算缩放后的宽度和高度
        int scaledWidth = Math.round(sourceWidth * scaleFactor);
        int scaledHeight = Math.round(sourceHeight * scaleFactor);

        // 创建缩放后的Bitmap
        return Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
    }

    /*

     * 获取转换后的Bitmap
     */
    public Bitmap getBitmap( ) {
        // Returns the scaled source, not the dithered bm_print.
        return bm_source;
    }
    public int[] getPixels(){
        return pixels;
    }
    public int getWidth(){
        return bm_width;
    }
    public int getHeight(){
        return bm_height;
    }
    /*
     * 生成TSPL打印命令的头部
     */
    public String getHeader(int qty,int feedMm) {
        // Page size is taken from the bitmap at 8 px per mm plus one, so 384x192 px gives SIZE 49
        // mm, 25 mm.
        return String.format("SIZE %d mm, %d mm\nDIRECTION 1\r\nREFERENCE 0,0\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET TEAR ON\r\nCLS\r\n",
                bm_source.getWidth()/8+1, bm_source.getHeight() / 8+1);

    }

    /*
     * 生成BITMAP命令
     */
    public String getBitmapCommand(int x,int y) {
        // The byte width is rounded up, so 385 px needs 49 bytes. The command ends with a comma,
        // ready for the getImageData bytes to follow.
        return String.format("BITMAP %d,%d,%d,%d,0,",x,y,
                (bm_width + 7) / 8, bm_height);
    }

    /*
     * 使用位图模式处理图像像素颜色数据，映射到0｜1,然后进行分割成8bit数据（一个字节）打印
     */
    public byte[] getImageData() {
        // Packs each row most-significant bit first, where a set bit is white and a clear bit is
        // black. The output is widthBytesLength times bm_height bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int b;
        // 每行补齐到整字节，以便宽度不是8的倍数的小图片也能打印
        //最小单位变成1字节8位
        double round =Math.ceil(bm_width/8.0);   //向上取整
        // For example, width 10 gives 2 bytes per row, and the last byte carries 6 padding bits.
        int widthBytesLength=(int)round;
        for (int i = 0; i < bm_height; i++) {//行扫描

            for (int j = 0; j < widthBytesLength; j++) {//列扫描1byte8bit 1像素到1bit的映射
                b = 0;
                for (int k = 0; k < 8; k++) {
                    // Shifting before setting means that after eight passes the row's first pixel
                    // sits in the top bit.
                    b = b << 1;

                    // Padding bits past the row's width do not read pixels; they are set to 1
                    // so they print white.
                    if((j*8+k)<bm_width) // 防止数组越界
                    {
                        // Only the red channel is tested, which suits the dithered array where
                        // every pixel is pure black or white. Undithered input reads as white only
                        // where red is exactly 255.
                        if(Color.red(pixels[(j*8+k)+i*bm_width]) == 255)
                            b = b | 0x01;
                    }
                    else
                        b = b | 0x01;
                }
                // write keeps the low 8 bits of b.
                bos.write((byte)b);

            }
        }
        return bos.toByteArray();
    }
    //============================================
// TSPL 命令函数


    public String Generate_TSPL_PRINT_cmd(int  i_number_of_sets, int i_number_of_copies_per_sets) {
        String l_command ;

        // For example, (1, 2) yields "PRINT 1, 2\r\n".
        l_command = "PRINT " + i_number_of_sets + ", " +
                i_number_of_copies_per_sets +
                "\r\n";

        return(l_command);
    }



    public String GenerateTSPL_SIZE_cmd(int i_width_mm, int i_height_mm) {

        // For example, (50, 60) yields "SIZE 50mm, 60mm\r\n".
        String l_command = "SIZE " + i_width_mm + "mm, " +
                i_height_mm + "mm\r\n";

        return(l_command);
    }



    public String generateTSPL_BITMAP_cmd_header(int i_x, int i_y) {

        String l_command ;
        String l_mod_8_part_header ;

        int l_int_part ;
        int l_mod_8_part ;

        String l_width_bytes_in_hex ;


        // This is the same ceiling as getImageData: width 10 gives 1 remainder 2, so the count
        // becomes 2.
        l_int_part = bm_width / 8 ;
        l_mod_8_part = bm_width % 8  ;

        // getImageData() adds one more byte per line if the width
        // of the bitmap modulo 8 is not 0, so add 1 to the value.

        l_width_bytes_in_hex = (l_mod_8_part != 0) ? String.valueOf((l_int_part + 1)) : String.valueOf(l_int_part);



        l_command = "BITMAP " + i_x + ",";
        l_command = l_command + i_y + ",";
        l_command = l_command + l_width_bytes_in_hex + ",";
        l_command = l_command + bm_height + ",";
        // Unlike getBitmapCommand, which ends in mode 0, this ends in mode 1 followed by a comma
        // for the data.
        l_command = l_command + 1 + ",";

        return(l_command);
    }





    public byte[] Get_BITMAP_cmd_data() {
        // Returns the same packed bytes as getImageData, so the same dither-first order applies.
        return getImageData();
    }


    // 将字节数组转换为十六进制字符串
    public String convertByteArrayToHex(byte[] in_primary_p) {

        StringBuilder sb = new StringBuilder();

        int i  = 0 ;

        for (i = 0; i < in_primary_p.length; i++) {
            // With a Byte argument, %02x prints two lowercase digits even for negative values, so
            // (byte)0xF0 becomes "f0". The result is twice the input length, and an empty array
            // yields "".
            sb.append(String.format("%02x", in_primary_p[i]));
        }

        return sb.toString() ;

    }



    // 按指定的抖动算法处理图像
    public void prepareImage(Dither type,int brightness) {
        // Each routine adds brightness - 128 to the grey level. A brightness of 128 is neutral,
        // and higher values push more pixels to white.
        switch (type) {
            case FLOYD_STEINBERG:
                ditherFloydSteinberg(brightness);
                break;
            case MATRIX_2X2:
                ditherMatrix2x2(brightness);
                break;
            case MATRIX_4X4:
                ditherMatrix4x4(brightness);
                break;
            case THRESHOLD:
                ditherThreshold(brightness);
                break;
            case  Dither_Jarvis_Judice_Ninke:
                Dither_Jarvis_Judice_Ninke(brightness);
                break;
        }
    }


    // Floyd-Steinberg 误差扩散抖动
    public void ditherFloydSteinberg(int brightness) {
        int w = bm_width;
        int h = bm_height;
        // The grey weights 76, 151 and 29 sum to 256, so pure white maps to 255 plus coeff.
        final int coeff = brightness-128;
        if (null != bm_print) bm_print.recycle();
        bm_print = bm_source.copy(bm_source.getConfig(), true);
        bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);

        // dithering data
        final int wfactor = w + 1;
        // The extra column and row take error pushed right or down from the last column and row,
        // keeping every index in range. At x = 0, the down-left target lands in the previous row's
        // padding column.
        int[] dd = new int[(h + 1) * wfactor];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if ((x == w) || (y == h))
                    dd[y * wfactor + x] = 0;
                else {
                    int _pixel = pixels[y * bm_width + x];

                    // auto convert to grayscale
                    dd[y * wfactor + x] = (coeff + (76 * Color.red(_pixel)
                            + 151 * Color.green(_pixel) + 29 * Color
                            .blue(_pixel)) / 256);
                }

        // actual dithering routine
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int v, err_v;
                v = dd[y * wfactor + x];
                if (v < 128)
                    v = 0;
                else
                    v = 255;
                // For example, grey 100 becomes 0 with error 100. It then spreads +43 right, +18
                // down-left, +31 down and +6 down-right, and truncating division drops the
                // remainder.
                err_v = dd[y * wfactor + x] - v;
                dd[y * wfactor + x] = v;

                dd[y * wfactor + x + 1] = dd[y * wfactor + x + 1] + err_v * 7
                        / 16;
                dd[y * wfactor - 1 + x + wfactor] = dd[y * wfactor - 1 + x
                        + wfactor]
                        + err_v * 3 / 16;
                dd[y * wfactor + x + wfactor] = dd[y * wfactor + x + wfactor]
                        + err_v * 5 / 16;
                dd[y * wfactor + x + 1 + wfactor] = dd[y * wfactor + x + 1
                        + wfactor]
                        + err_v / 16;
            }

        // color accoring bitmap array
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // Every processed cell is now 0 or 255, so testing for 0 separates black from
                // white.
                pixels[y * bm_width + x] = ((dd[y * wfactor + x] == 0) ? Color.BLACK
                        : Color.WHITE);
            }

        // update image
        bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);
    }

    // 固定阈值二值化
    public void ditherThreshold(int brightness) {
        // Weights 76, 150 and 30 also sum to 256.
        final int coeff = brightness-128;

        int pixel;

        if (null != bm_print)
            bm_print.recycle();

        bm_print = bm_source.copy(bm_source.getConfig(), true);
        bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);

        // auto convert to grayscale
        for (int i = 0; i < bm_height; i++)
            for (int j = 0; j < bm_width; j++) {
                pixel = pixels[i * bm_width + j];
                // For example, grey (128,128,128) at brightness 128 gives 128, which is not below
                // 128, so the pixel turns white.
                pixels[i * bm_width + j] = ((coeff + (76 * Color
                        .red(pixel) + 150 * Color.green(pixel) + 30 * Color
                        .blue(pixel)) / 256) < 128) ? Color.BLACK
                        : Color.WHITE;
            }

        // update image
        bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);
    }

    // 2x2 有序矩阵抖动
    public void ditherMatrix2x2(int brightness) {
        // The threshold comes from the pixel's position at j % 2 + (i % 2) * 2. For example, row
        // 1, column 0 uses Matrix[2].
        int[] Matrix = { 0x20, 0xa0, 0xde, 0x60 };
        int pixel;
        final int matrix_w = 2;
        final int matrix_h = 2;
        final int coeff = brightness-128;

        if (null != bm_print)
            bm_print.recycle();

        bm_print = bm_source.copy(bm_source.getConfig(), true);
        bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);

        // auto convert to grayscale
        for (int i = 0; i < bm_height; i++)
            for (int j = 0; j < bm_width; j++) {
                pixel = pixels[i * bm_width + j];
                pixels[i * bm_width + j] = ((coeff + (76 * Color
                        .red(pixel) + 150 * Color.green(pixel) + 30 * Color
                        .blue(pixel)) / 256) < Matrix[j % matrix_w
                        + (i % matrix_h) * matrix_w]) ? Color.BLACK
                        : Color.WHITE;
            }

        // update image
        bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);
    }

    // Jarvis-Judice-Ninke 误差扩散抖动
    public void Dither_Jarvis_Judice_Ninke(int brightness) {
        int w = bm_width;
        int h = bm_height;
        final int coeff = brightness-128;
        int grey;

        if (null != bm_print)
            bm_print.recycle();

        bm_print = bm_source.copy(bm_source.getConfig(), true);
        bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);

        // dithering data
        final int wfactor = w + 4;

        // The two spare rows and four spare columns are never reached, because the bounds check
        // below skips out-of-image targets.
        int[][] dd = new int[h + 2][wfactor];
        // clamp the grey value to 0..255
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int _pixel = pixels[y * w + x];
                grey = (coeff + (76 * Color.red(_pixel)
                        + 151 * Color.green(_pixel) + 29 * Color
                        .blue(_pixel)) / 256);

                // Clamping to 0..255 keeps the starting grey inside the range that the threshold
                // and error assume.
                dd[y][x] = Math.max(0, Math.min(255, grey));
            }

        // actual dithering routine
        // 误差扩散核，权重总和为48
        int[][] kernel = {
                { 0, 0, 0, 7, 5 },
                { 3, 5, 7, 5, 3 },
                { 1, 3, 5, 3, 1 }
        };
        // Kernel rows cover the current row and the two below, and columns run from x - 2 to x +
        // 2. The zeros keep already-processed pixels untouched. An error of 96 adds 14 to the
        // right neighbour and 10 to the one after.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int oldPixel = dd[y][x];
                int newPixel = oldPixel < 128 ? 0 : 255;
                int error = oldPixel - newPixel;
                dd[y][x] = newPixel;

                for (int ky = 0; ky < 3; ky++)
                    for (int kx = -2; kx <= 2; kx++) {
                        int ny = y + ky;
                        int nx = x + kx;
                        if (ny >= h || nx < 0 || nx >= w)
                            continue;
                        // Error aimed outside the image is dropped rather than redistributed.
                        dd[ny][nx] += kernel[ky][kx + 2] * error / 48;
                    }
            }
        // color accoring bitmap array
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // w equals bm_width here, so this indexing matches the other methods.
                pixels[y * w + x] = ((dd[y][x] == 0) ? Color.BLACK
                        : Color.WHITE);
            }
        // update image
        bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);
    }


    // 4x4 有序矩阵抖动
    public void ditherMatrix4x4(int brightness) {
        // The threshold comes from position j % 4 + (i % 4) * 4, tiling the 16 entries across the
        // image.
        int[] Matrix = { 0xf, 0x8f, 0x2f, 0xaf, 0xcf, 0x4f, 0xef, 0x6f, 0x3f,
                0xbf, 0x1f, 0x9f, 0xff, 0x7f, 0xdf, 0x5f };
        int pixel;
        final int matrix_w = 4;
        final int matrix_h = 4;
        final int coeff = brightness-128;

        if (null != bm_print)
            bm_print.recycle();

        bm_print = bm_source.copy(bm_source.getConfig(), true);
        bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);

        // auto convert to grayscale
        for (int i = 0; i < bm_height; i++)
            for (int j = 0; j < bm_width; j++) {
                pixel = pixels[i * bm_width + j];
                // Uses the same grey formula as ditherThreshold, but each pixel is compared
                // against its matrix entry instead of 128.
                pixels[i * bm_width + j] = ((coeff + (76 * Color
                        .red(pixel) + 150 * Color.green(pixel) + 30 * Color
                        .blue(pixel)) / 256) < Matrix[j % matrix_w
                        + (i % matrix_h) * matrix_w]) ? Color.BLACK
                        : Color.WHITE;
            }

        // update image
        bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width,
                bm_height);
    }

}
