/*
 * Coroutine body that runs in one of two modes chosen by kind, both reading the AppSettings held
 * by the t91 delegate. Kind 0 turns the comma-separated gains and the brightness into float
 * multipliers and stores them in ColorState. Kind 1 copies the mixer and tone fields into a
 * MixerLevels, publishes it on SettingsHolder and notifies each registered listener id. g makes a
 * fresh copy for the given completion through l and runs its body at once with unit.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class SettingsSyncJob extends h72 implements vg0 {
    public final t91 stateHolder$delegate;
    public final int kind;

    public SettingsSyncJob(t91 state, eu continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.stateHolder$delegate = state;
    }

    @Override
    public final Object g(Object scope, Object completion) {
        int kind = this.kind;
        of2 unit = of2.a;
        nv coroutineScope = (nv) scope;
        eu continuation = (eu) completion;
        switch (kind) {
            case 0:
                SettingsSyncJob settingsSyncJob = (SettingsSyncJob) l(continuation, coroutineScope);
                settingsSyncJob.p(unit);
                return unit;
            default:
                SettingsSyncJob settingsSyncJob2 = (SettingsSyncJob) l(continuation, coroutineScope);
                settingsSyncJob2.p(unit);
                return unit;
        }
    }

    @Override
    public final eu l(eu completion, Object value) {
        switch (this.kind) {
            case 0:
                return new SettingsSyncJob(this.stateHolder$delegate, completion, 0);
            default:
                return new SettingsSyncJob(this.stateHolder$delegate, completion, 1);
        }
    }

    @Override
    public final Object p(Object result) {
        switch (this.kind) {
            case 0:
                gb1.C(result);
                List<String> labels = ColorState.labels;
                String gainsCsv = ((AppSettings) this.stateHolder$delegate.getValue()).gainsCsv;
                int brightness = ((AppSettings) this.stateHolder$delegate.getValue()).brightness;
                // Parse the comma-separated gains; missing or invalid entries fall back to 100.
                Iterable<String> parts = r52.L(gainsCsv, String.valueOf(new char[]{','}[0]));
                // Each part is trimmed with r52.Q before y52.A parses it, and the parts keep their
                // order, so position n feeds channel n.
                ArrayList arrayList = new ArrayList(sn.m0(parts));
                for (String part : parts) {
                    arrayList.add(y52.A(r52.Q(part).toString()));
                }
                // The array length comes from ColorState.labels, so parts beyond the label count
                // are never read.
                int size = ColorState.labels.size();
                float[] gains = new float[size];
                int index = 0;
                while (true) {
                    if (index >= size) {
                        ColorState.channelGains = gains;
                        ColorState.master = gb1.g(brightness, 0, 100) / 100.0f;
                        // version is raised only after channelGains and master are both stored, so
                        // it marks a change once the full set is in place.
                        ColorState.version++;
                        return of2.a;
                    }
                    Integer num = (Integer) rn.u0(index, arrayList);
                    // Each gain is limited by gb1.g to bounds 0 and 150 and then divided by 100;
                    // for gains "90, 120" and three labels this yields 0.9, 1.2 and 1.0.
                    gains[index] = gb1.g(num != null ? num.intValue() : 100, 0, 150) / 100.0f;
                    index++;
                }
            default:
                gb1.C(result);
                SettingsHolder settingsHolder = SettingsHolder.INSTANCE;
                AppSettings settings = (AppSettings) this.stateHolder$delegate.getValue();
                MixerLevels mixerLevels = new MixerLevels(settings.mixerEnabled, settings.mixerGain, settings.bassLevel, settings.midLevel, settings.trebleLevel);
                // Publish the new levels and notify every registered listener.
                synchronized (settingsHolder) {
                    SettingsHolder.current = mixerLevels;
                    // Listeners are notified while the holder's lock is still held, so no other
                    // block synchronized on SettingsHolder can replace current partway through.
                    for (Number listenerId : (HashSet<Number>) SettingsHolder.listeners) {
                        int intValue = listenerId.intValue();
                        SettingsHolder instance = SettingsHolder.INSTANCE;
                        SettingsHolder.notifyListener(intValue);
                    }
                }
                return of2.a;
        }
    }
}
