/*
 * Registers the settings screen with Mod Menu; the constructor reference builds an ElneLorScreen
 * from the parent screen Mod Menu passes in.
 */
package pl.elnelor.client.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import pl.elnelor.client.gui.ElneLorScreen;

public final class ElneLorModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ElneLorScreen::new;
    }
}
