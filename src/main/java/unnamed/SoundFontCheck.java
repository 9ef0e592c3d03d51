package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A SoundFont file starts with "RIFF", a 4-byte size, then "sfbk" (the rule SoundFontLibrary imports by). */
public final class SoundFontCheck {
    private SoundFontCheck() {
    }

    public static boolean isValidSoundFont(File file) {
        byte[] header = new byte[12];
        try (InputStream input = new FileInputStream(file)) {
            return input.read(header) == 12
                    && new String(header, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                    && new String(header, 8, 4, StandardCharsets.ISO_8859_1).equals("sfbk");
        } catch (IOException e) {
            return false;
        }
    }
}
