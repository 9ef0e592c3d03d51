/*
 * Static forwards to Android platform calls, gathered so callers reach these builders and
 * overloads through one class. The ImageReader helpers work as a set: newImageReaderBuilder makes
 * a builder of the given size, and setPrivateFormat, setGpuUsage and setMaxImages each change that
 * builder in place, so they must run before the caller builds the reader. The Bluetooth,
 * text-layout, editor-bounds, fence and surface helpers are separate one-call forwards with no
 * shared state.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.SurfaceControl;
import android.view.inputmethod.EditorBoundsInfo;

public abstract class AndroidApi {
    public static void setPrivateFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setGpuUsage(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static int writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Uses the overload that takes the bytes directly with an explicit write type, and returns
        // the platform's status code unchanged.
        return gatt.writeCharacteristic(characteristic, value, 2);
    }

    public static PackageManager.ResolveInfoFlags emptyResolveFlags() {
       return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static BoringLayout.Metrics measureBoring(CharSequence text, TextPaint paint, TextDirectionHeuristic dir) {
        // Returns null when the text does not fit the single-line boring case; the null metrics
        // argument lets the platform allocate a fresh Metrics.
        return BoringLayout.isBoring(text, paint, dir, true, null);
    }

    public static BoringLayout newBoringLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment, BoringLayout.Metrics metrics, boolean includepad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        // Spacing multiplier 1.0 and extra 0.0 add no line spacing; the trailing true turns on
        // fallback line spacing, as measureBoring does, so metrics from it match this layout.
        return new BoringLayout(text, paint, width, alignment, 1.0f, 0.0f, metrics, includepad, ellipsize, ellipsizedWidth, true);
    }

    public static EditorBoundsInfo.Builder newEditorBoundsInfoBuilder() {
        return new EditorBoundsInfo.Builder();
    }

    public static void noOp() {
    }

    public static void writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        gatt.writeDescriptor(descriptor, value);
    }

    public static void awaitForever(SyncFence fence) {
        // Blocks the calling thread until the fence signals, with no timeout.
        fence.awaitForever();
    }

    public static void setMaxImages(ImageReader.Builder builder) {
        builder.setMaxImages(7);
    }

    public static void setUnhidden(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }
}
