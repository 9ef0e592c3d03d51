/*
 * Turns music file names into a normalized "artist - title - album" form and renames files on disk
 * to match. parseTitle cleans the stem (underscores, tildes, dash spacing, whitespace), moves a
 * leading six-digit number into the artist slot and splits the rest on " - ", with the last piece
 * as album. sanitizeFileName joins the non-empty pieces, replaces characters illegal in file names
 * and keeps the extension. renameFiles applies sanitizeFileName to each regular file in a folder
 * and counts the outcomes.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FileNameSanitizer {
    // (\d{6}) = matches exactly 6 digits
    // (?:...) = non-capturing group (not important to extract)
    // \s*-\s*|\s+ = matches:
    //          any whitespace (\s*), then a dash (-), then any whitespace (\s*)
    //          OR one or more whitespace characters (\s+)
    public static final LyricParser trackNumberPattern = new LyricParser("^\\s*(\\d{6})(?:\\s*-\\s*|\\s+)");
    /**
     * The lookahead and lookbehind keep the neighbouring non-space character out of the match, so
     * only the whitespace and dash are replaced: "Artist -Title" and "Artist- Title" both become
     * "Artist - Title".
     */
    public static final LyricParser leadingDashPattern = new LyricParser("\\s+-(?=\\S)");
    public static final LyricParser trailingDashPattern = new LyricParser("(?<=\\S)-\\s+");
    /**
     * Only tildes with letters on both sides match, so "Rock~Roll" becomes "Rock-Roll" while "~
     * intro" is left alone.
     */
    public static final LyricParser tildePattern = new LyricParser("(?<=[A-Za-z])~(?=[A-Za-z])");
    public static final LyricParser whitespacePattern = new LyricParser("\\s+");

    public static String sanitizeFileName(String fileName) {
        // The text after the last dot, or empty when there is no dot, is re-attached at the end.
        String extension = Strings.substringAfterLast(fileName, '.', "");

        String[] titleParts = new String[3];
        ParsedTitle parsedTitle = parseTitle(fileName);
        titleParts[0] = parsedTitle.artist;
        titleParts[1] = parsedTitle.title;
        titleParts[2] = parsedTitle.album;

        Iterable partList = ListUtils.listOf(titleParts);
        ArrayList<String> nonEmptyParts = new ArrayList<>();
        // Empty slots are dropped so a missing artist does not leave a leading " - "; the parts
        // ("", "Song", "Band") join to "Song - Band".
        for (Object part : partList) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add((String) part);
            }
        }
        // 62 marks the remaining arguments as defaults
        String joined = IterableUtils.joinToString(nonEmptyParts, " - ", null, null, null, 62);

        // Replace characters that are not allowed in file names
        Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>|]");
        // For example, "AC/DC: Live" becomes "AC_DC_ Live".
        String cleanTitle = invalidChars.matcher(joined).replaceAll("_");
        // A blank join, for example when every part was empty, falls back to the stem of the
        // original name rather than producing just ".ext".
        if (Strings.isBlank(cleanTitle)) {
            cleanTitle = Strings.stripExtension(fileName, fileName);
        }
        if (extension.length() == 0) {
            return cleanTitle;
        }
        return cleanTitle + "." + extension;
    }

    public static RenameSummary renameFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            files = new File[]{};

        ArrayList<File> filesList = new ArrayList<>();
        for (File file : files) {
            // Only regular files whose names do not end in ".part" are processed.
            if (file.isFile() && !StringUtil.endsWith(file.getName(), ".part", false))
                filesList.add(file);
        }

        int renamed = 0;
        int skipped = 0;
        int failed = 0;

        for (File file : filesList) {
            String cleanName = sanitizeFileName(file.getName());
            // Names already in sanitized form count as skipped and are not touched.
            if (cleanName.equals(file.getName())) {
                skipped++;
                continue;
            }

            File newFile = new File(folder, cleanName);
            // This reads as (exists && names differ) || !renameTo: when another file already holds
            // the target name, renameTo is never attempted and the file counts as failed;
            // otherwise a false return from renameTo also counts as failed.
            if (newFile.exists() && !StringUtil.namesEqual(newFile.getName(), file.getName()) || !file.renameTo(newFile)) {
                failed++;
                continue;
            }
            renamed++;
        }

        return new RenameSummary(renamed, skipped, failed);
    }

    public static ParsedTitle parseTitle(String fileNameWithoutExtension) {
        String artist = "";
        String album = "";

        // Replace underscores with spaces to minimize parsing issues and improve readability
        String remaining = Strings.stripExtension(fileNameWithoutExtension, fileNameWithoutExtension).replace('_', ' ');
        // Replace tildes between letters with dashes.
        remaining = tildePattern.replace(remaining, "-");

        // Put spaces around dashes that touch a word, which the subsequent splitting logic relies on
        remaining = leadingDashPattern.replace(remaining, " - ");
        remaining = trailingDashPattern.replace(remaining, " - ");
        // Replace multiple spaces with a single space
        remaining = whitespacePattern.replace(remaining, " ");
        // Trim any leading or trailing whitespace
        remaining = Strings.trim(remaining).toString();

        // Track number extraction
        while (true) {
            // trackNumberPattern is anchored at the start, so each pass removes one leading
            // six-digit number: "123456 654321 Song - Band" loses both numbers over two passes and
            // keeps "123456" as artist.
            Matcher matcher = trackNumberPattern.pattern.matcher(remaining);
            int index = 0;
            RegexMatch match;
            if (!matcher.find(0)) {
                match = null;
            } else {
                match = new RegexMatch(matcher, remaining);
            }

            if (match == null) {
                // Split the remaining string by " - " delimiter.
                String[] delimiters = {" - "};
                String delimiter = delimiters[0];
                List parts;
                if (delimiter.length() == 0) {
                    List delimiterList = Arrays.asList(delimiters);
                    RangeSequence ranges = new RangeSequence(remaining, new SplitLambda(7, delimiterList), 0);
                    SequenceIterable rangeIterable = new SequenceIterable(ranges);
                    ArrayList<String> pieces = new ArrayList<>(SizeUtils.sizeOrDefault(rangeIterable));
                    parts = pieces;
                    Iterator rangeIteratorSource = rangeIterable.iterator();
                    while (true) {
                        RangeIterator rangeIterator = (RangeIterator) rangeIteratorSource;
                        if (!rangeIterator.hasNext()) {
                            break;
                        }
                        IntSeries range = (IntSpan) rangeIterator.next();
                        pieces.add(remaining.subSequence(range.first, range.last + 1).toString());
                    }
                } else {
                    parts = Strings.split(remaining, delimiter);
                }

                // Clean up each part and filter out any empty resulting parts
                ArrayList<String> trimmedParts = new ArrayList<>(SizeUtils.sizeOrDefault(parts));
                Iterator partIterator = parts.iterator();
                while (partIterator.hasNext()) {
                    trimmedParts.add(Strings.trim((String) partIterator.next()).toString());
                }
                ArrayList<String> cleanedParts = new ArrayList<>();
                int size = trimmedParts.size();
                int position = 0;
                while (position < size) {
                    String part = trimmedParts.get(position);
                    position++;
                    if (part.length() > 0) {
                        cleanedParts.add(part);
                    }
                }

                String title;
                // With two or more parts, the last becomes album and the rest, rejoined with " -
                // ", form the title: ["A", "B", "C"] gives title "A - B" and album "C". A single
                // part is the title alone, and no parts give an empty title.
                if (cleanedParts.size() >= 2) {
                    // All parts but the last one form the title.
                    int newSize = cleanedParts.size() - 1;
                    title = IterableUtils.joinToString(IterableUtils.take(newSize >= 0 ? newSize : index, cleanedParts), " - ", null, null, null, 62);
                } else {
                    // Handle case where only one part remains (e.g., title with no artist)
                    title = (String) IterableUtils.firstOrNull(cleanedParts);
                    if (title == null) title = "";
                }
                album = cleanedParts.size() >= 2 ? (String) IterableUtils.last(cleanedParts) : album;
                return new ParsedTitle(artist, title, album);
            }

            // Keep the captured number (group 1) of the first match only
            if (artist.length() == 0) {
                // Group values are built lazily on first use
                if ((GroupValueList) match.groupValues == null) {
                    match.groupValues = new GroupValueList(match);
                }
                GroupValueList groupValues = (GroupValueList) match.groupValues;
                // Group 1 is the six digits without the separator, e.g. "123456" from "123456 - ".
                artist = (String) groupValues.get(1);
            }

            // Continue after the match, without leading whitespace
            String rest = remaining.substring(match.range().last + 1);
            int length = rest.length();
            while (true) {
                CharSequence trimmed;
                if (index < length) {
                    if (CharUtils.isWhitespace(rest.charAt(index))) {
                        index++;
                        continue;
                    }
                    trimmed = rest.subSequence(index, rest.length());
                } else {
                    trimmed = "";
                }
                remaining = trimmed.toString();
                break;
            }
        }
    }
}
