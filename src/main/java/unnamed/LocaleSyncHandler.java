/*
 * Links a Context to a MessageChannel for locale syncing. The constructor installs an
 * IndexedCallback as the channel's method handler. parseLocale turns a tag such as en_US or
 * zh-Hant-TW into a Locale. applyConfiguration sends the configuration's locales to the other side
 * as one flat list through a setLocale call.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Locale;

public final class LocaleSyncHandler {
    public final Context context;

    public final MessageChannel channel;

    public LocaleSyncHandler(Context context, MessageChannel channel) {
        IndexedCallback method = new IndexedCallback(29, this);
        this.context = context;
        this.channel = channel;
        channel.methodHandler = method;
    }

    public static Locale parseLocale(String language) {
        Locale.Builder builder = new Locale.Builder();
        // Underscores become hyphens, so en_US and en-US split the same way.
        String lang = language.replace('_', '-');
        String[] components = lang.split("-");
        builder.setLanguage(components[0]);
        int index = 1;
        // A four-letter second part is taken as a script, as with Hant in zh-Hant-TW, and the
        // region is then looked for in the third part.
        if (components.length > 1 && components[1].length() == 4) {
            builder.setScript(components[1]);
            index = 2;
        }
        // A part of two or three characters is taken as a region, such as TW or 419. Anything else
        // in that position is dropped.
        if (components.length > index && components[index].length() >= 2 && components[index].length() <= 3) {
            builder.setRegion(components[index]);
        }
        return builder.build();
    }

    public final void applyConfiguration(Configuration configuration) {
        ArrayList list = new ArrayList();
        LocaleList config = configuration.getLocales();
        int index = 0;
        int size = config.size();
        while (index < size) {
            list.add(config.get(index));
            ++index;
        }
        // Each locale adds four strings in the fixed order language, country, script, variant. For
        // example, en-US yields en, US, an empty string and an empty string.
        ArrayList output = new ArrayList();
        int listIndex = 0;
        int listSize = list.size();
        while (listIndex < listSize) {
            Object listItem = list.get(listIndex);
            ++listIndex;
            Locale element = (Locale) listItem;
            element.getLanguage();
            element.getCountry();
            element.getVariant();
            output.add(element.getLanguage());
            output.add(element.getCountry());
            output.add(element.getScript());
            output.add(element.getVariant());
        }
        ChannelInvoker invoker = (ChannelInvoker) channel.messenger;
        invoker.invokeMethod(output, "setLocale");
    }
}
