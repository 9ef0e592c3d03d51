/*
 * A suspend lambda that reads a MIDI file from disk and walks the events of its first track, in
 * one of two modes chosen by kind. Kind 0 collects channel messages with their microsecond times
 * into a MidiTimeline; it logs a warning and returns null if reading or parsing fails. Any other
 * kind gathers lyric and text meta events, groups them into lines and pulls out @T tag strings
 * into a LyricData, with success or failure wrapped in a Result2. invoke builds a new copy through
 * create and runs invokeSuspend on that copy.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class KarMidiLoader extends SuspendLambdaBase implements BinaryFunction {
    public final int kind;

    public final File file;

    /**
     * The 2 given to the base matches the two arguments, scope and continuation, that invoke
     * receives.
     */
    public KarMidiLoader(File file, CoroutineCompletion continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.file = file;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int i = this.kind;
        UnitValue unit = UnitValue.INSTANCE;

        ScopeProvider scopeProvider = (ScopeProvider) scope;
        CoroutineCompletion nextContinuation = (CoroutineCompletion) continuation;
        // Both branches do the same thing, because create already carries the kind into the copy.
        switch (i) {
            case 0: return ((KarMidiLoader) this.create(nextContinuation, scopeProvider)).invokeSuspend(unit);
            default: return ((KarMidiLoader) this.create(nextContinuation, scopeProvider)).invokeSuspend(unit);
        }
    }

    @Override
    public final CoroutineCompletion create(CoroutineCompletion continuation, Object map) {
        switch (this.kind) {
            case 0:
                return new KarMidiLoader(this.file, continuation, 0);
            default:
                return new KarMidiLoader(this.file, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object parsedData) {
        // This empty default is used when the file has no track, so the loops below then run zero
        // times.
        List events = EmptyItemList.INSTANCE;
        File f = this.file;

        switch (this.kind) {
            case 0: {
                ResultChecks.throwOnFailure(parsedData);
                Object outcome;
                try {
                    MidiData midiFile = new MidiData();
                    byte[] readBytesSafely = FileHelpers.readBytes(f);
                    CommonUtils.readFrom(midiFile, new ByteArraySource(readBytesSafely));
                    // Only the first track is read, and events in any later tracks are ignored.
                    TrackList trackList = (TrackList) ListAccess.firstOrNull(MidiParser.parse(midiFile).tracks);
                    List trackEvents;
                    if (trackList != null) {
                        trackEvents = trackList.events;
                    } else {
                        trackEvents = null;
                    }
                    if (trackEvents != null) {
                        events = trackEvents;
                    }

                    // These are two parallel lists: entry i of timestampsUs is the time of message
                    // i.
                    ArrayList timestampsUs = new ArrayList(events.size());
                    ArrayList messages = new ArrayList(events.size());
                    TickTracker tracker = new TickTracker(midiFile);
                    for (MidiEntry entry : (List<MidiEntry>) events) {
                        int deltaTicks = entry.deltaTicks;
                        MidiItem event = entry.event;
                        // Ticks advance for every event, including events skipped below, so the
                        // times of later events stay correct.
                        tracker.advanceTicks(deltaTicks);
                        MidiMetaEvent metaEvent = event instanceof MidiMetaEvent ? (MidiMetaEvent) event : null;
                        if (metaEvent != null) {
                            // Meta events go to the tracker so it can take in tempo changes before
                            // the next time is computed.
                            tracker.applyTempo(metaEvent);
                        }
                        ShortMidiEvent shortEvent = event instanceof ShortMidiEvent ? (ShortMidiEvent) event : null;
                        if (shortEvent == null) {
                            continue;
                        }
                        int packed = shortEvent.packed;
                        // The high nibble of the status byte is the message type. For example,
                        // 0x93 gives 0x90, a note-on.
                        int messageStatus = TimeUtils.getStatus(shortEvent) & 0xf0;
                        // channel messages only, system messages are skipped
                        if (messageStatus >= 128 && messageStatus != 240) {
                            // Because & binds tighter than |, this is the type nibble ORed with
                            // the low four bits of packed, which is the channel. Type 0x90 with a
                            // low nibble of 3 gives 0x93.
                            int channel = messageStatus | (byte) (packed & 0xf) & 0xf;
                            // If the tracker has tempo entries, its running tempoTimeUs is used.
                            // Otherwise the tempo map converts the current tick position.
                            timestampsUs.add(Long.valueOf(tracker.tempoCount > 0
                                    ? (long) tracker.tempoTimeUs
                                    : tracker.tempoMap.toMicros(tracker.tickPosition)));
                            // Packs a three-byte message into an int. The status goes in bits 0 to
                            // 7, the 7-bit byte from bits 8 to 15 of getValue goes in bits 8 to
                            // 15, and the 7-bit byte from bits 16 to 23 of packed goes in bits 16
                            // to 23. For example, status 0x93 with 60 and 100 gives 0x643C93.
                            messages.add(Integer.valueOf(((byte) ((shortEvent.getValue() & 0xff00) >> 8) & 0x7f) << 8 | channel
                                    | ((byte) ((packed & 0xff0000) >> 16) & 0x7f) << 16));
                        }
                    }

                    // Both lists are unboxed into primitive arrays of the same length and order,
                    // so MidiTimeline receives aligned times and messages.
                    long[] times = new long[timestampsUs.size()];
                    int timeCount = timestampsUs.size();
                    int timeIndex = 0;
                    int timeCursor = 0;
                    while (timeCursor < timeCount) {
                        Object time = timestampsUs.get(timeCursor);
                        timeCursor++;
                        times[timeIndex] = ((Number) time).longValue();
                        timeIndex++;
                    }

                    int[] packedMessages = new int[messages.size()];
                    int messageCount = messages.size();
                    int messageIndex = 0;
                    int messageCursor = 0;
                    while (messageCursor < messageCount) {
                        Object message = messages.get(messageCursor);
                        messageCursor++;
                        packedMessages[messageIndex] = ((Number) message).intValue();
                        messageIndex++;
                    }
                    outcome = new MidiTimeline(times, packedMessages);
                } catch (Throwable error) {
                    outcome = new FailureResult(error);
                }

                Throwable possibleError = Result2.exceptionOrNull(outcome);
                if (possibleError != null) {
                    Log.w("KarSynth", "Could not read MIDI events", possibleError);
                }
                // On failure the result is null, so callers get either a timeline or null.
                return (MidiTimeline) (!(outcome instanceof FailureResult) ? outcome : null);
            }

            default: {
                ResultChecks.throwOnFailure(parsedData);
                Object outcome;
                try {
                    MidiData midiFile = new MidiData();
                    byte[] readBytesSafely = FileHelpers.readBytes(f);
                    CommonUtils.readFrom(midiFile, new ByteArraySource(readBytesSafely));
                    TrackList trackList = (TrackList) ListAccess.firstOrNull(MidiParser.parse(midiFile).tracks);
                    List trackEvents;
                    if (trackList != null) {
                        trackEvents = trackList.events;
                    } else {
                        trackEvents = null;
                    }
                    // This uses the same first-track selection as kind 0, falling back to the
                    // empty list.
                    List allEvents = trackEvents != null ? trackEvents : events;

                    TickTracker tracker = new TickTracker(midiFile);
                    ArrayList lyricEvents = new ArrayList();
                    ArrayList textEvents = new ArrayList();
                    for (MidiEntry entry : (List<MidiEntry>) allEvents) {
                        tracker.advanceTicks(entry.deltaTicks);
                        MidiItem event = entry.event;
                        MidiMetaEvent metaEvent = event instanceof MidiMetaEvent ? (MidiMetaEvent) event : null;
                        // Only meta events matter here. Other events have already advanced the
                        // tick count above.
                        if (metaEvent == null) {
                            continue;
                        }
                        tracker.applyTempo(metaEvent);
                        // meta type 5 holds lyrics, type 1 holds plain text
                        int metaType = metaEvent.type() & 0xff;
                        if (metaType != 5 && metaType != 1) {
                            continue;
                        }
                        byte[] data = metaEvent.data;
                        int length = metaEvent.length;
                        // Only the first length bytes are the text. If length were larger than the
                        // array, copyOfRange would pad with zero bytes, so it is checked against
                        // the array size first.
                        TimeUtils.checkLength(length, data.length);
                        byte[] textBytes = Arrays.copyOfRange(data, 0, length);
                        // The text is decoded with MidiCharsets.TEXT rather than the platform
                        // default charset.
                        Charset charset = MidiCharsets.TEXT;
                        String structuredText = new String(textBytes, charset);
                        long timeUs = tracker.tempoCount > 0
                                ? (long) tracker.tempoTimeUs
                                : tracker.tempoMap.toMicros(tracker.tickPosition);
                        TextEvent textEvent = new TextEvent(timeUs, structuredText);
                        // Each event lands in exactly one of the two lists, chosen by its type.
                        if (metaType == 5) {
                            lyricEvents.add(textEvent);
                            continue;
                        }
                        textEvents.add(textEvent);
                    }

                    // plain text events stand in for lyrics when a file has none
                    ArrayList filteredTracks = TextGrouping.group(lyricEvents.isEmpty() ? textEvents : lyricEvents);
                    // Each group's lines are flattened into one list, in group order.
                    ArrayList flatLineList = new ArrayList();
                    int groupCount = filteredTracks.size();
                    int groupIndex = 0;
                    while (groupIndex < groupCount) {
                        Object group = filteredTracks.get(groupIndex);
                        groupIndex++;
                        CollectionAdding.addAll(flatLineList, ((TextGroup) group).lines);
                    }

                    // Tag strings come only from text events, never from lyrics. NUL characters
                    // are stripped and whitespace is trimmed first, so "@T Title\0 " becomes "@T
                    // Title".
                    ArrayList cleanedTexts = new ArrayList(CollectionSizing.sizeOf(textEvents));
                    int textCount = textEvents.size();
                    int textIndex = 0;
                    while (textIndex < textCount) {
                        Object text = textEvents.get(textIndex);
                        textIndex++;
                        cleanedTexts.add(StringTrimming.trim(StringMatching.replace(((TextEvent) text).text, "\0", "")).toString());
                    }

                    ArrayList taggedTexts = new ArrayList();
                    int cleanedCount = cleanedTexts.size();
                    int cleanedIndex = 0;
                    while (cleanedIndex < cleanedCount) {
                        Object text = cleanedTexts.get(cleanedIndex);
                        cleanedIndex++;
                        // Only texts that begin with @T are kept.
                        if (StringMatching.startsWith((String) text, "@T")) {
                            taggedTexts.add(text);
                        }
                    }

                    ArrayList stringTimeTags = new ArrayList(CollectionSizing.sizeOf(taggedTexts));
                    int taggedCount = taggedTexts.size();
                    int taggedIndex = 0;
                    while (taggedIndex < taggedCount) {
                        Object text = taggedTexts.get(taggedIndex);
                        taggedIndex++;
                        // The @T prefix is removed and the rest is trimmed again, so "@T Title"
                        // yields "Title".
                        stringTimeTags.add(StringTrimming.trim(StringTrimming.removePrefix((String) text, "@T")).toString());
                    }
                    outcome = new LyricData(flatLineList, filteredTracks, stringTimeTags);
                } catch (Throwable thrown) {
                    outcome = new FailureResult(thrown);
                }
                // Unlike kind 0, a failure is returned inside the Result2 rather than logged and
                // turned into null.
                return new Result2(outcome);
            }
        }
    }
}
