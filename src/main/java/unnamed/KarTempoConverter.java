/*
 * Coroutine body that yields a MIDI file adjusted by a target and a delta. With 100 and 0 it
 * returns the input file unchanged. Otherwise it converts the bytes, deletes matching temp files
 * from the cache directory and writes the result to a new file there. It returns null when the
 * conversion fails.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class KarTempoConverter extends SuspendLambdaBase implements vg0 {
    public final Context $context;
    public final int $delta;
    public final File $input;
    public final int $target;

    public KarTempoConverter(int i, int i2, File file, Context context, eu continuation) {
        super(2, continuation);
        this.$target = i;
        this.$delta = i2;
        this.$input = file;
        this.$context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((KarTempoConverter) create((eu) obj2, (ScopeProvider) obj)).invokeSuspend(of2.INSTANCE);
    }

    @Override
    public final eu create(eu continuation, Object obj) {
        return new KarTempoConverter(this.$target, this.$delta, this.$input, this.$context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        gb1.throwOnFailure(obj);
        File file = this.$input;
        int i = this.$delta;
        int i2 = this.$target;
        if (i2 == 100 && i == 0) {
            return file;
        }
        // Only the conversion below is wrapped, so anything readBytes throws is not turned into a
        // null result.
        byte[] bytes = FileUtils.readBytes(file);
        byte[] bArr = null;
        try {
            obj = MidiConverter.convert(bytes, i2, i);
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        if (!(obj instanceof Failure)) {
            bArr = (byte[]) obj;
        }
        byte[] bArr2 = bArr;
        if (bArr2 == null) {
            return null;
        }
        Context context = this.$context;
        // Deletes each cache file that KarTempFilter accepts; listFiles returns null on an I/O
        // error or when the cache path is not a directory, and then nothing is deleted.
        File[] listFiles = context.getCacheDir().listFiles(new KarTempFilter());
        if (listFiles != null) {
            for (File file2 : listFiles) {
                file2.delete();
            }
        }
        // nanoTime in the name keeps successive outputs from sharing a path.
        File file3 = new File(context.getCacheDir(), "kar_tempo_" + System.nanoTime() + ".mid");
        FileUtils.writeBytes(file3, bArr2);
        return file3;
    }
}
