/*
 * Makes the chat translator a switchable client module. Its on/off flag lives in the translator's
 * own config and is copied into the main config's chat-translator entry. isEnabled reads only the
 * translator config. setEnabled writes and saves both configs. onInitializeClient pushes the
 * translator flag into the main config so both agree at startup.
 */
package pl.elnelor.client.features.translator;

import net.minecraft.class_2561;

import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class ChatTranslatorModule implements ClientModule {
    @Override public String id() { return "chat_translator"; }
    @Override public class_2561 displayName() { return class_2561.method_43471("elnelor.module.chat_translator"); }
    @Override public class_2561 description() { return class_2561.method_43471("elnelor.module.chat_translator.desc"); }
    @Override public ModuleCategory category() { return ModuleCategory.TRANSLATION; }

    @Override
    public boolean isEnabled() {
        // The translator config is the single source read here, so the main config's copy only
        // matters to code that reads it.
        return BrightnessTranslatorConfigManager.getInstance().getConfig().isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        BrightnessTranslatorConfigManager translator = BrightnessTranslatorConfigManager.getInstance();
        translator.getConfig().setEnabled(enabled);
        translator.save();

        ElneLorConfigManager main = ElneLorConfigManager.getInstance();
        main.getConfig().getChatTranslator().setEnabled(enabled);
        main.save();
    }

    @Override
    public void onInitializeClient() {
        ElneLorConfigManager main = ElneLorConfigManager.getInstance();
        // Runs at client start so a main config saved with a different flag is overwritten by the
        // translator's value.
        main.getConfig().getChatTranslator().setEnabled(isEnabled());
        main.save();
    }
}
