/*
 * Converts colors for MIDI transfer: a hex color string becomes an RGB triple, and an RGB triple
 * becomes four bytes whose top bits are all clear, as MIDI data bytes require.
 */
package app.midi.codec;

import android.graphics.Color;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ColorConverter {
    public static final ColorConverter INSTANCE = new ColorConverter();

    /**
     * 转换rgb值至7位数据字节
     * @param rgb 整型数组，[0..255]，[0..255]，[0..255]
     * @return byte值的列表
     * 组成：[0AB0CCCC, 0RRRRRRR, 0GGGGGGG, 0BBBBBBB]
     * A、B分别为R、G的最高位
     * CCCC为B的高四位
     * RRRRRRR为R的低七位
     * GGGGGGG为G的低七位
     * BBBBBBB为B的低七位
     */
    public final List<Byte> toMidiBytes(int[] rgb) {
        // A wrong length or any channel outside 0..255 throws IllegalStateException before any
        // byte is built.
        if (rgb.length != 3) {
            throw new IllegalStateException("rgb错误");
        }
        int red = rgb[0];
        int green = rgb[1];
        int blue = rgb[2];
        if (red < 0 || 255 < red) {
            throw new IllegalStateException("r必须是0~255");
        }
        if (green < 0 || 255 < green) {
            throw new IllegalStateException("g必须是0~255");
        }
        if (blue < 0 || 255 < blue) {
            throw new IllegalStateException("b必须是0~255");
        }
        return CollectionsKt.listOf(new Byte[]{
                (byte) (red >> 7 << 6 | green >> 7 << 5 | blue >> 4),
                (byte) (red & 0x7f), (byte) (green & 0x7f), (byte) (blue & 0x7f)
        });
    }

    /**
     * 转换16进制颜色字符串至rgb
     * @param hex 颜色字符串，格式同Color.parseColor
     * @return rgb的整型表示，[0..255]，[0..255]，[0..255]
     */
    public final int[] hexToRgb(String hex) {
        // parseColor throws IllegalArgumentException for an unknown string; alpha is dropped, so
        // "#80FF8000" gives {255, 128, 0}.
        int color = Color.parseColor(hex);
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

}
