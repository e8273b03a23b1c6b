/*
 * Draws and drives a full-window client menu with a category sidebar, a module card grid, a
 * settings page and two Modrinth browsers, one for mods and one for resource packs. Every input
 * handler and every frame rebuilds a Layout from the window size and the configured GUI scale, and
 * the click handlers repeat the rectangle math the drawing code uses, so hit areas match what is
 * drawn. Typing, sort changes and category changes only schedule a Modrinth search; the draw pass
 * starts it once its due time passes. Replies are handed to field_22787.execute, and generation
 * counters drop any reply that is no longer current. Scroll offset, search text and menu state are
 * fields shared by drawing and input.
 */
package pl.elnelor.client.gui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.addon.AddonStatus;
import pl.elnelor.client.addon.ModrinthApiClient;
import pl.elnelor.client.addon.ModrinthCategory;
import pl.elnelor.client.addon.ModrinthFacetCategory;
import pl.elnelor.client.addon.ModrinthIconCache;
import pl.elnelor.client.addon.ModrinthInstaller;
import pl.elnelor.client.addon.ModrinthProject;
import pl.elnelor.client.addon.ModrinthResourcePackCategory;
import pl.elnelor.client.addon.ModrinthSort;
import pl.elnelor.client.addon.ModrinthVersion;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.BrightnessTranslatorConfigScreen;
import pl.elnelor.client.features.hud.HudElement;
import pl.elnelor.client.features.performance.PerformanceDiagnosticsModule;
import pl.elnelor.client.features.qol.KitModule;
import pl.elnelor.client.features.qol.WaypointModule;
import pl.elnelor.client.features.visual.CustomCrosshairModule;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

/**
 * View state lives in the fields below and geometry is recomputed on demand, so a window resize or
 * a GUI scale change shows up on the very next frame or event.
 */
public final class ElneLorScreen extends class_437 {
    /**
     * Logo texture drawn by drawLogo, which falls back to a letter if drawing it throws.
     */
    private static final class_2960 CLIENT_ICON = class_2960.method_60655("elnelor", "icon.png");
    /**
     * Lower bounds for the panel size; layout() still caps both at the window size minus 16, so on
     * a window narrower than 706 the cap wins over the minimum.
     */
    private static final int MIN_PANEL_WIDTH = 690;
    private static final int MIN_PANEL_HEIGHT = 380;
    /**
     * Fixed sidebar width; the content column starts 18 px to its right.
     */
    private static final int SIDEBAR_WIDTH = 150;
    private static final int GAP = 10;
    private static final int MODULE_CARD_GAP = 8;
    /**
     * Upper bound for the drawn module icon; drawModuleIcon picks a size between 20 and this.
     */
    private static final int MODULE_ICON_MAX_DRAW_SIZE = 26;
    /**
     * Card height plus MODRINTH_CARD_GAP gives the 60 px row pitch used by drawing, clicking, the
     * visible row count and version menu placement alike.
     */
    private static final int MODRINTH_CARD_HEIGHT = 52;
    private static final int MODRINTH_CARD_GAP = 8;
    /**
     * Version menu rows shown at once; longer version lists scroll with the mouse wheel.
     */
    private static final int VERSION_MENU_VISIBLE_ROWS = 6;
    /**
     * Limit passed to the clipboard helper when pasting into the search box.
     */
    private static final int MAX_SEARCH_LENGTH = 256;
    /**
     * Wait after the last search edit before a request goes out; sort, category and section
     * changes pass 0 to search on the next frame.
     */
    private static final long MODRINTH_SEARCH_DEBOUNCE_MS = 350L;

    /**
     * Filter chip labels shown on Home; matchesFilter switches on these exact strings, and any
     * label it does not name falls into its last branch.
     */
    private static final String[] FILTERS = {"All", "HUD", "Utility", "Visual", "PvP", "Misc"};

    private final class_437 parent;
    private ModuleCategory selectedCategory = ModuleCategory.HOME;
    private String selectedFilter = "All";
    private String searchQuery = "";
    /**
     * Index of the first visible row: grid rows for modules, single cards for Modrinth results.
     * Drawing and clicking clamp it to the current list before use.
     */
    private int scrollOffset;
    /**
     * Eased copy of scrollOffset, used only to place the scrollbar thumb.
     */
    private float animatedScrollOffset;
    /**
     * Time of the last wheel step; the scrollbar is drawn highlighted for 650 ms after it.
     */
    private long lastScrollTime;
    private boolean searchFocused;
    /**
     * Cleared at the start of every frame and set again by whatever is hovered while drawing, so a
     * tooltip only shows for what is under the cursor now.
     */
    private Rect hoveredTooltip;
    private class_2561 tooltipText;
    /**
     * Mods and resource packs keep separate sort and category choices; the currentModrinth*
     * helpers pick the pair for the open section.
     */
    private ModrinthSort selectedModSort = ModrinthSort.DOWNLOADS;
    private ModrinthCategory selectedModCategory = ModrinthCategory.ALL;
    private ModrinthSort selectedPackSort = ModrinthSort.DOWNLOADS;
    private ModrinthResourcePackCategory selectedPackCategory = ModrinthResourcePackCategory.ALL;
    private boolean modrinthCategoryMenuOpen;
    /**
     * Latest accepted search results; replaced only by a reply whose generation still matches.
     */
    private List<ModrinthProject> modrinthProjects = List.of();
    private boolean modrinthLoading;
    private String modrinthError = "";
    private int modrinthTotalHits;
    /**
     * Bumped both when a search is queued and when one starts; a reply is applied only if this
     * still equals the value captured when its request began.
     */
    private int modrinthSearchGeneration;
    /**
     * Time in milliseconds at which the queued search should start, or -1 when nothing is pending.
     */
    private long modrinthSearchDueAt = -1L;
    /**
     * A non-null project means the version menu is open for that project.
     */
    private ModrinthProject versionMenuProject;
    private List<ModrinthVersion> versionMenuVersions = List.of();
    private boolean versionMenuLoading;
    private String versionMenuError = "";
    /**
     * Bumped on each open and close of the version menu so a late version list for an earlier open
     * is dropped.
     */
    private int versionMenuGeneration;
    private int versionMenuScroll;

    /**
     * Title comes from a translation key; the parent is kept so closing can return to it.
     */
    public ElneLorScreen(class_437 parent) {
        super(class_2561.method_43471("elnelor.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
    }

    /**
     * Brings back the parent screen through the same call used below to open sub-screens; the
     * close button and Done both route here.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    /**
     * While the search box has focus and the event passes its check, the character is appended and
     * consumed. Each edit resets the scroll to the top and restarts the Modrinth debounce timer,
     * which queueModrinthSearch ignores outside the Modrinth sections.
     */
    @Override
    public boolean method_25400(class_11905 characterEvent) {
        if (this.searchFocused && characterEvent.method_74227()) {
            this.searchQuery += characterEvent.method_74226();
            this.scrollOffset = 0;
            this.queueModrinthSearch();
            return true;
        }
        return super.method_25400(characterEvent);
    }

    /**
     * Handles paste, backspace and Escape or Enter while the search box is focused; anything else,
     * or Backspace on empty text, goes to the superclass. Escape and Enter only drop focus and
     * consume the key, so while the box is focused Escape never reaches the superclass.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        if (this.searchFocused) {
            int keyCode = input.comp_4795();
            // Paste is tested before the single-key cases and passes MAX_SEARCH_LENGTH to the
            // clipboard helper as its limit.
            if (ClipboardText.isPaste(input)) {
                this.searchQuery = ClipboardText.append(this.field_22787, this.searchQuery, MAX_SEARCH_LENGTH);
                this.scrollOffset = 0;
                this.queueModrinthSearch();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !this.searchQuery.isEmpty()) {
                // Removes the last UTF-16 unit of the query.
                this.searchQuery = this.searchQuery.substring(0, this.searchQuery.length() - 1);
                this.scrollOffset = 0;
                this.queueModrinthSearch();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) {
                this.searchFocused = false;
                return true;
            }
        }
        return super.method_25404(input);
    }

    /**
     * Only left clicks are handled here. Hit tests run in a fixed order: close, sidebar, footer,
     * filters, then the body of the open section; the first match consumes the click and returns
     * true. Because Rect.contains includes its edges, areas touching at a shared edge resolve by
     * this order.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25402(click, doubled);
        }
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        Layout layout = this.layout();

        // Any left click focuses the search box when it lands inside it and unfocuses it
        // otherwise, before the other checks run.
        this.searchFocused = layout.search.contains(mouseX, mouseY);
        if (layout.close.contains(mouseX, mouseY)) {
            this.method_25419();
            return true;
        }

        // Same starting y and step as drawSidebar; the two loops must stay in step or clicks would
        // select the wrong category.
        int y = layout.top + 82;
        for (ModuleCategory category : visibleCategories()) {
            Rect rect = sidebarItemRect(layout, y);
            if (rect.contains(mouseX, mouseY)) {
                // Switching section resets the filter, scroll, search focus and both menus so no
                // state from the old section leaks into the new one.
                ModuleCategory previousCategory = this.selectedCategory;
                this.selectedCategory = category;
                this.selectedFilter = "All";
                this.scrollOffset = 0;
                this.searchFocused = false;
                this.modrinthCategoryMenuOpen = false;
                this.closeVersionMenu();
                if (isModrinthSection()) {
                    // Results are cleared only when the section actually changes, so clicking the
                    // current one again keeps the list visible while it refreshes.
                    if (previousCategory != category) {
                        this.modrinthProjects = List.of();
                        this.modrinthTotalHits = 0;
                        this.modrinthError = "";
                    }
                    // Delay 0 makes the next frame's updateModrinthSearch start the request.
                    this.queueModrinthSearch(0L);
                }
                return true;
            }
            y += layout.sidebarStep;
        }

        if (layout.editHud.contains(mouseX, mouseY)) {
            this.field_22787.method_1507(new HudEditorScreen(this));
            return true;
        }
        if (layout.resetHud.contains(mouseX, mouseY)) {
            // Calls resetPosition on every element the HUD element manager holds.
            ElneLorClient.getHudElementManager().getElements().forEach(HudElement::resetPosition);
            return true;
        }
        if (layout.done.contains(mouseX, mouseY)) {
            this.method_25419();
            return true;
        }

        // Filter chips exist only on Home, so their rectangles are tested only there.
        if (this.showFilters()) {
            for (int i = 0; i < FILTERS.length; i++) {
                Rect rect = filterRect(layout, i);
                if (rect.contains(mouseX, mouseY)) {
                    this.selectedFilter = FILTERS[i];
                    this.scrollOffset = 0;
                    return true;
                }
            }
        }

        if (this.isModrinthSection()) {
            // The version menu is tested first because it is drawn over the cards; it also closes
            // itself on clicks outside it.
            if (clickVersionMenu(layout, mouseX, mouseY)) {
                return true;
            }
            // While the category menu is open, an option click selects it and searches at once
            // from the top. A click on neither an option nor the category button only closes the
            // menu and is consumed, so it cannot also hit a card under the menu. A click on the
            // button falls through to the toggle below, which closes the menu.
            if (this.modrinthCategoryMenuOpen) {
                ModrinthFacetCategory[] categories = currentModrinthCategories();
                for (int i = 0; i < categories.length; i++) {
                    if (modrinthCategoryOptionRect(layout, i).contains(mouseX, mouseY)) {
                        selectModrinthCategory(categories[i]);
                        this.modrinthCategoryMenuOpen = false;
                        this.scrollOffset = 0;
                        queueModrinthSearch(0L);
                        return true;
                    }
                }
                if (!modrinthCategoryRect(layout).contains(mouseX, mouseY)) {
                    this.modrinthCategoryMenuOpen = false;
                    return true;
                }
            }
            // Opening the category menu closes the version menu, so at most one of the two is open
            // at a time.
            if (modrinthCategoryRect(layout).contains(mouseX, mouseY)) {
                this.modrinthCategoryMenuOpen = !this.modrinthCategoryMenuOpen;
                closeVersionMenu();
                return true;
            }
            if (modrinthSortRect(layout).contains(mouseX, mouseY)) {
                // Each click moves to whatever ModrinthSort.next() returns for the current sort
                // and re-queries immediately.
                setCurrentModrinthSort(currentModrinthSort().next());
                this.scrollOffset = 0;
                queueModrinthSearch(0L);
                return true;
            }
            // Anything left in a Modrinth section is tested against the visible result cards.
            return clickModrinthProject(layout, mouseX, mouseY);
        }

        if (this.selectedCategory == ModuleCategory.SETTINGS) {
            return clickSettings(layout, mouseX, mouseY);
        }
        return clickModule(layout, mouseX, mouseY);
    }

    /**
     * Wheel handler: each event moves exactly one row in the direction of its sign, however large
     * verticalAmount is.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = this.layout();
        // Over the open version menu the wheel scrolls its rows instead: with 10 versions the
        // scroll runs from 0 to 4, so the last position shows versions 5 to 10.
        if (this.versionMenuProject != null && versionMenuRect(layout).contains(mouseX, mouseY)) {
            int max = Math.max(0, this.versionMenuVersions.size() - VERSION_MENU_VISIBLE_ROWS);
            this.versionMenuScroll = Math.clamp(this.versionMenuScroll + (verticalAmount < 0.0 ? 1 : -1), 0, max);
            return true;
        }
        // Any other wheel use closes the version menu, since its position follows the scrolled
        // card it belongs to.
        this.closeVersionMenu();

        // Wheel events outside the list area go to the superclass.
        if (!scrollArea(layout).contains(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        int max = this.maxScroll(layout);
        // A list that fits on screen consumes the event without moving.
        if (max <= 0) {
            return true;
        }
        this.scrollOffset = Math.clamp(this.scrollOffset + (verticalAmount < 0.0 ? 1 : -1), 0, max);
        this.lastScrollTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Per-frame drawing: starts any due search, eases the scroll, then draws background, chrome,
     * sidebar, section body and footer in that order so later layers sit on top.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Polled every frame; this is where a queued search actually starts once its due time
        // passes.
        this.updateModrinthSearch();
        this.hoveredTooltip = null;
        this.tooltipText = null;
        // Moves the eased offset 35% of the remaining distance each frame: heading from 0 to 4 it
        // goes 1.4, 2.31, 2.90 and so on, approaching 4 without overshooting, so its speed depends
        // on frame rate.
        this.animatedScrollOffset += (this.scrollOffset - this.animatedScrollOffset) * 0.35F;
        UiTheme theme = UiTheme.current();
        Layout layout = this.layout();

        // Fills the whole window with the theme overlay colour before the panel is drawn.
        context.method_25294(0, 0, this.field_22789, this.field_22790, theme.overlay());
        this.drawChrome(context, theme, layout, mouseX, mouseY);
        this.drawSidebar(context, theme, layout, mouseX, mouseY);
        this.drawMainContent(context, theme, layout, mouseX, mouseY);
        this.drawFooter(context, theme, layout, mouseX, mouseY);

        // Tooltip is drawn last so it sits above every layer, including the menus.
        if (this.hoveredTooltip != null && this.tooltipText != null) {
            context.method_51438(this.field_22793, this.tooltipText, mouseX, mouseY);
        }
    }

    /**
     * Draws the panel frame, sidebar backdrop, divider, logo, heading, tagline, search box and the
     * two top-right buttons.
     */
    private void drawChrome(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        GuiRenderUtils.fillRoundedPanel(context, layout.left, layout.top, layout.width, layout.height, 14, theme.panel());
        GuiRenderUtils.fillRoundedRect(context, layout.left, layout.top, SIDEBAR_WIDTH, layout.height, 14, theme.sidebar());
        context.method_25294(layout.left + SIDEBAR_WIDTH, layout.top + 16, layout.left + SIDEBAR_WIDTH + 1, layout.top + layout.height - 18, theme.border());
        GuiRenderUtils.outlineRoundedRect(context, layout.left, layout.top, layout.width, layout.height, theme.border());

        this.drawLogo(context, layout.left + 22, layout.top + 18, layout.logoSize, theme);
        context.method_27535(this.field_22793, class_2561.method_43470("Bright"), layout.contentX, layout.top + 20, theme.text());
        context.method_27535(this.field_22793, class_2561.method_43470("Client"), layout.contentX + 38, layout.top + 20, theme.mutedText());
        // Tagline is trimmed to end 14 px before the search box, but keeps at least 80 px.
        this.drawTrimmed(context, "Enhance your Minecraft experience.", layout.contentX, layout.top + 34, Math.max(80, layout.search.x - layout.contentX - 14), theme.mutedText());

        this.drawSearch(context, theme, layout, mouseX, mouseY);
        this.drawSmallButton(context, layout.minimize, "-", theme, layout.minimize.contains(mouseX, mouseY));
        this.drawSmallButton(context, layout.close, "X", theme, layout.close.contains(mouseX, mouseY));
    }

    /**
     * Search box: accent border while focused; a muted placeholder matching the open section
     * replaces the text when the query is blank.
     */
    private void drawSearch(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        int border = this.searchFocused ? theme.accent() : theme.border();
        GuiRenderUtils.fillRoundedRect(context, layout.search.x, layout.search.y, layout.search.w, layout.search.h, GuiRenderUtils.RADIUS_MEDIUM, theme.card());
        GuiRenderUtils.outlineRoundedRect(context, layout.search.x, layout.search.y, layout.search.w, layout.search.h, border);
        String placeholder = isModrinthSection()
                ? class_2561.method_43471(isResourcePackSection() ? "elnelor.modrinth.search_packs" : "elnelor.modrinth.search").getString()
                : "Search modules...";
        String text = this.searchQuery.isBlank() ? placeholder : this.searchQuery;
        int color = this.searchQuery.isBlank() ? theme.mutedText() : theme.text();
        context.method_27535(this.field_22793, class_2561.method_43470("/"), layout.search.right() - 18, layout.search.y + 8, theme.mutedText());
        context.method_27535(this.field_22793, class_2561.method_43470(text), layout.search.x + 12, layout.search.y + 8, color);
    }

    /**
     * Sidebar rows use the same y start and step as the click handler; the selected row gets the
     * accent fill, a hovered row the hover fill.
     */
    private void drawSidebar(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        int y = layout.top + 82;
        for (ModuleCategory category : visibleCategories()) {
            Rect rect = sidebarItemRect(layout, y);
            boolean active = category == this.selectedCategory;
            boolean hovered = rect.contains(mouseX, mouseY);
            int color = active ? theme.accent() : hovered ? theme.cardHover() : 0;
            GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, 7, color);
            context.method_27535(this.field_22793, class_2561.method_43470(icon(category)), rect.x + 10, rect.y + 8, active ? theme.text() : theme.mutedText());
            context.method_27535(this.field_22793, class_2561.method_43471(categoryKey(category)), rect.x + 30, rect.y + 8, active ? theme.text() : theme.mutedText());
            y += layout.sidebarStep;
        }
    }

    /**
     * Heading and description are always drawn; the body is the Modrinth browser, settings or the
     * module grid, with filter chips only on Home.
     */
    private void drawMainContent(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        context.method_27535(this.field_22793, this.sectionTitle(), layout.contentX, layout.top + 70, theme.text());
        context.method_27535(this.field_22793, this.sectionDescription(), layout.contentX, layout.top + 84, theme.mutedText());

        if (this.isModrinthSection()) {
            this.drawModrinthMods(context, theme, layout, mouseX, mouseY);
            return;
        }

        if (this.selectedCategory == ModuleCategory.SETTINGS) {
            this.drawSettings(context, theme, layout, mouseX, mouseY);
            return;
        }

        if (this.showFilters()) {
            this.drawFilters(context, theme, layout, mouseX, mouseY);
        }
        this.drawModuleCards(context, theme, layout, mouseX, mouseY);
    }

    /**
     * Chip geometry comes from filterRect, the same source the click handler uses.
     */
    private void drawFilters(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        for (int i = 0; i < FILTERS.length; i++) {
            Rect rect = filterRect(layout, i);
            boolean active = FILTERS[i].equals(this.selectedFilter);
            boolean hovered = rect.contains(mouseX, mouseY);
            GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, active ? theme.accent() : hovered ? theme.cardHover() : theme.card());
            context.method_27534(this.field_22793, class_2561.method_43470(FILTERS[i]), rect.x + rect.w / 2, rect.y + 7, active ? theme.text() : theme.mutedText());
        }
    }

    /**
     * Scroll is counted in grid rows: with 2 columns and scrollOffset 3, the first card drawn is
     * module index 6. The loop stops at the end of the list, so a short last row leaves empty
     * cells. Clamping here keeps the offset valid when search or filters shrink the list.
     */
    private void drawModuleCards(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        List<ClientModule> modules = this.filteredModules();
        int columns = moduleColumns(layout);
        // Columns share the width minus the gaps between them: contentW 734 with 2 columns gives
        // (734 - 10) / 2 = 362 px per card.
        int cardW = (layout.contentW - (GAP * (columns - 1))) / columns;
        int cardH = layout.cardHeight;
        int startY = listStartY(layout);
        int visibleRows = moduleVisibleRows(layout);
        int visible = visibleRows * columns;
        int totalRows = rowCount(modules.size(), columns);
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, Math.max(0, totalRows - visibleRows));
        int firstVisibleIndex = this.scrollOffset * columns;

        for (int i = 0; i < Math.min(visible, modules.size() - firstVisibleIndex); i++) {
            int col = i % columns;
            int row = i / columns;
            Rect card = new Rect(layout.contentX + col * (cardW + GAP), startY + row * (cardH + MODULE_CARD_GAP), cardW, cardH);
            drawModuleCard(context, theme, layout, modules.get(firstVisibleIndex + i), card, mouseX, mouseY);
        }

        // Shown under an empty grid, whether the cause is the category, the filter or the search
        // text.
        if (modules.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43471("elnelor.modules.empty"), layout.contentX + layout.contentW / 2, startY + 36, theme.mutedText());
        }

        this.drawScrollHint(context, theme, layout, totalRows, visibleRows);
        this.drawScrollBar(context, theme, layout, totalRows, visibleRows);
    }

    /**
     * Enabled state outranks hover for fill and border colours, and enabled cards also get a thin
     * accent bar on the left edge.
     */
    private void drawModuleCard(class_332 context, UiTheme theme, Layout layout, ClientModule module, Rect card, int mouseX, int mouseY) {
        boolean hovered = card.contains(mouseX, mouseY);
        int cardColor = module.isEnabled() ? theme.cardActive() : hovered ? theme.cardHover() : theme.card();
        int borderColor = module.isEnabled() ? theme.accentSoft() : hovered ? theme.borderHover() : theme.border();
        GuiRenderUtils.fillRoundedRect(context, card.x, card.y, card.w, card.h, 10, cardColor);
        GuiRenderUtils.outlineRoundedRect(context, card.x, card.y, card.w, card.h, 10, borderColor);
        if (module.isEnabled()) {
            GuiRenderUtils.fillRoundedRect(context, card.x, card.y + 8, 3, card.h - 16, 2, theme.accent());
        }

        GuiRenderUtils.fillRoundedRect(context, card.x + 10, card.y + 8, layout.iconSize, layout.iconSize, GuiRenderUtils.RADIUS_MEDIUM, theme.sidebar());
        drawModuleIcon(context, module, card.x + 10, card.y + 8, layout.iconSize);
        int textX = card.x + 20 + layout.iconSize;
        // Title width leaves about 104 px beyond the icon for the tag and switch, but never less
        // than 40 px.
        int titleMaxWidth = Math.max(40, card.w - layout.iconSize - 104);
        this.drawTrimmed(context, module.displayName().getString(), textX, card.y + 8, titleMaxWidth, theme.text());
        // The tag sits just after the title area, but no closer than 86 px to the card's right
        // edge, and is skipped when it would start within 18 px of the text.
        int tagX = Math.min(card.right() - 86, textX + titleMaxWidth + 6);
        if (tagX > textX + 18) {
            drawTag(context, theme, tagFor(module), tagX, card.y + 10);
        }
        this.drawTrimmed(context, module.description().getString(), textX, card.y + 24, Math.max(36, card.w - layout.iconSize - 106), theme.mutedText());

        // Preview pill sits 18 px above the card bottom, under the description.
        this.drawPreview(context, theme, module, textX, card.y + card.h - 18);

        // Kit modules get no switch; clicking their card only opens settings.
        if (isToggleableModule(module)) {
            this.drawSwitch(context, theme, switchRect(card), module.isEnabled(), switchRect(card).contains(mouseX, mouseY));
        }

        if (hasSettings(module)) {
            Rect settings = settingsRect(card);
            context.method_27535(this.field_22793, class_2561.method_43470("..."), settings.x + 2, settings.y, theme.mutedText());
        }

        // The hovered card's description becomes this frame's tooltip.
        if (hovered) {
            this.hoveredTooltip = card;
            this.tooltipText = module.description();
        }
    }

    /**
     * One card per row below the filter row; the empty-list message is chosen by priority, and any
     * open menu is drawn after the cards so it covers them.
     */
    private void drawModrinthMods(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        drawModrinthFilters(context, theme, layout, mouseX, mouseY);
        int listY = modrinthListY(layout);
        int visible = modrinthVisibleRows(layout);
        int max = Math.max(0, this.modrinthProjects.size() - visible);
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, max);

        int y = listY;
        // scrollOffset counts projects here, so skip and limit pick exactly the cards that fit.
        for (ModrinthProject project : this.modrinthProjects.stream().skip(this.scrollOffset).limit(visible).toList()) {
            Rect card = new Rect(layout.contentX, y, layout.contentW, MODRINTH_CARD_HEIGHT);
            drawModrinthCard(context, theme, project, card, mouseX, mouseY);
            y += MODRINTH_CARD_HEIGHT + MODRINTH_CARD_GAP;
        }

        // Loading outranks an error, and an error outranks "empty"; all three show only when the
        // list is empty, so a failed refresh leaves the old results visible.
        if (this.modrinthLoading && this.modrinthProjects.isEmpty()) {
            this.drawModrinthMessage(context, theme, layout, class_2561.method_43471("elnelor.modrinth.loading"));
        } else if (!this.modrinthError.isBlank() && this.modrinthProjects.isEmpty()) {
            this.drawModrinthMessage(context, theme, layout, class_2561.method_43471("elnelor.modrinth.error"));
        } else if (!this.modrinthLoading && this.modrinthProjects.isEmpty()) {
            this.drawModrinthMessage(context, theme, layout, class_2561.method_43471("elnelor.modrinth.empty"));
        }

        this.drawScrollHint(context, theme, layout, this.modrinthProjects.size(), visible);
        this.drawScrollBar(context, theme, layout, this.modrinthProjects.size(), visible);
        // Shows the hit count reported by the last search, not how many projects were loaded; "
        // ..." marks a refresh running over existing results.
        String resultText = class_2561.method_43469("elnelor.modrinth.results", this.modrinthTotalHits).getString();
        if (this.modrinthLoading && !this.modrinthProjects.isEmpty()) {
            resultText += " ...";
        }
        drawTrimmed(context, resultText, layout.contentX, layout.footerY - 14, layout.contentW - 92, theme.mutedText());
        // The category menu wins if both flags were ever set, and the version menu is drawn only
        // when it is closed.
        if (this.modrinthCategoryMenuOpen) {
            drawModrinthCategoryMenu(context, theme, layout, mouseX, mouseY);
        } else if (this.versionMenuProject != null) {
            drawVersionMenu(context, theme, layout, mouseX, mouseY);
        }
    }

    /**
     * Fixed info chips are chained left to right: each call returns its right edge, and 6 px of
     * gap is added before the next.
     */
    private void drawModrinthFilters(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        int x = layout.contentX;
        x = drawModrinthFilterChip(context, theme, x, layout.top + 102, "MC 1.21.11") + 6;
        x = drawModrinthFilterChip(context, theme, x, layout.top + 102, isResourcePackSection() ? "Minecraft" : "Fabric") + 6;
        drawModrinthFilterChip(context, theme, x, layout.top + 102, class_2561.method_43471(isResourcePackSection() ? "elnelor.modrinth.type.resource_packs" : "elnelor.modrinth.type.mods").getString());

        Rect category = modrinthCategoryRect(layout);
        boolean categoryHovered = category.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, category.x, category.y, category.w, category.h, 7,
                categoryHovered || this.modrinthCategoryMenuOpen ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, category.x, category.y, category.w, category.h, 7,
                categoryHovered || this.modrinthCategoryMenuOpen ? theme.borderHover() : theme.border());
        String categoryValue = class_2561.method_43471(currentModrinthCategory().translationKey()).getString();
        String categoryLabel = class_2561.method_43469("elnelor.modrinth.category", categoryValue).getString();
        // Category label is trimmed to 18 px less than the button width so it stays inside the
        // rounded edges.
        context.method_27534(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(categoryLabel, category.w - 18)), category.x + category.w / 2, category.y + 7, theme.text());

        Rect sort = modrinthSortRect(layout);
        boolean hovered = sort.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, sort.x, sort.y, sort.w, sort.h, 7, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, sort.x, sort.y, sort.w, sort.h, 7, hovered ? theme.borderHover() : theme.border());
        String value = class_2561.method_43471(currentModrinthSort().translationKey()).getString();
        String label = class_2561.method_43469("elnelor.modrinth.sort", value).getString();
        context.method_27534(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(label, sort.w - 12)), sort.x + sort.w / 2, sort.y + 7, theme.text());
    }

    /**
     * Options come from modrinthCategoryOptionRect in a column-major grid; the current category
     * gets the accent fill.
     */
    private void drawModrinthCategoryMenu(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        Rect menu = modrinthCategoryMenuRect(layout);
        GuiRenderUtils.fillRoundedRect(context, menu.x, menu.y, menu.w, menu.h, GuiRenderUtils.RADIUS_MEDIUM, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, menu.x, menu.y, menu.w, menu.h, GuiRenderUtils.RADIUS_MEDIUM, theme.borderHover());
        ModrinthFacetCategory[] categories = currentModrinthCategories();
        for (int i = 0; i < categories.length; i++) {
            Rect option = modrinthCategoryOptionRect(layout, i);
            boolean selected = categories[i] == currentModrinthCategory();
            boolean hovered = option.contains(mouseX, mouseY);
            int background = selected ? theme.accent() : hovered ? theme.cardHover() : theme.sidebar();
            GuiRenderUtils.fillRoundedRect(context, option.x, option.y, option.w, option.h, GuiRenderUtils.RADIUS_SMALL, background);
            String label = class_2561.method_43471(categories[i].translationKey()).getString();
            drawTrimmed(context, label, option.x + 7, option.y + 6, option.w - 14, selected ? theme.text() : theme.mutedText());
        }
    }

    /**
     * Hovering the menu clears the tooltip that cards beneath it set earlier this frame. While
     * loading, or after an error, the menu shows a single line; otherwise it lists up to six
     * versions starting at versionMenuScroll.
     */
    private void drawVersionMenu(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        Rect menu = versionMenuRect(layout);
        if (menu.contains(mouseX, mouseY)) {
            this.hoveredTooltip = null;
            this.tooltipText = null;
        }
        GuiRenderUtils.fillRoundedRect(context, menu.x, menu.y, menu.w, menu.h, GuiRenderUtils.RADIUS_MEDIUM, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, menu.x, menu.y, menu.w, menu.h, GuiRenderUtils.RADIUS_MEDIUM, theme.borderHover());
        context.method_27535(this.field_22793, class_2561.method_43471("elnelor.modrinth.select_version"), menu.x + 8, menu.y + 7, theme.text());
        if (this.versionMenuLoading) {
            drawTrimmed(context, class_2561.method_43471("elnelor.modrinth.loading_versions").getString(), menu.x + 8, menu.y + 27, menu.w - 16, theme.mutedText());
            return;
        }
        if (!this.versionMenuError.isBlank()) {
            // Error text is drawn in a fixed red rather than a theme colour.
            drawTrimmed(context, this.versionMenuError, menu.x + 8, menu.y + 27, menu.w - 16, 0xFFFF7777);
            return;
        }

        // Fewer than six versions shrink the list; versionMenuRect sizes the menu with the same
        // count.
        int visible = Math.min(VERSION_MENU_VISIBLE_ROWS, this.versionMenuVersions.size());
        for (int i = 0; i < visible; i++) {
            ModrinthVersion version = this.versionMenuVersions.get(this.versionMenuScroll + i);
            Rect option = versionMenuOptionRect(layout, i);
            boolean hovered = option.contains(mouseX, mouseY);
            GuiRenderUtils.fillRoundedRect(context, option.x, option.y, option.w, option.h, GuiRenderUtils.RADIUS_SMALL, hovered ? theme.accent() : theme.sidebar());
            // A non-blank type is appended in brackets, so a type of beta is shown as " [beta]".
            String suffix = version.versionType().isBlank() ? "" : " [" + version.versionType() + "]";
            drawTrimmed(context, version.displayName() + suffix, option.x + 7, option.y + 6, option.w - 14, hovered ? theme.text() : theme.mutedText());
        }
        if (this.versionMenuVersions.size() > VERSION_MENU_VISIBLE_ROWS) {
            // Range label, for example "5-10/10" for 10 versions scrolled by 4, drawn
            // right-aligned in the header.
            String position = (this.versionMenuScroll + 1) + "-" + Math.min(this.versionMenuVersions.size(), this.versionMenuScroll + VERSION_MENU_VISIBLE_ROWS) + "/" + this.versionMenuVersions.size();
            context.method_27535(this.field_22793, class_2561.method_43470(position), menu.right() - this.field_22793.method_1727(position) - 8, menu.y + 7, theme.accent());
        }
    }

    /**
     * Resets the menu to a loading state, closes the category menu and asks for the project's
     * compatible versions. The reply is applied only if the generation still matches and the open
     * project has the same projectId, so closing or reopening in the meantime makes it a no-op.
     */
    private void openVersionMenu(ModrinthProject project) {
        this.versionMenuProject = project;
        this.versionMenuVersions = List.of();
        this.versionMenuLoading = true;
        this.versionMenuError = "";
        this.versionMenuScroll = 0;
        this.modrinthCategoryMenuOpen = false;
        int generation = ++versionMenuGeneration;
        ModrinthApiClient.listCompatibleVersions(project).whenComplete((versions, throwable) -> this.field_22787.execute(() -> {
            if (
                    generation != this.versionMenuGeneration ||
                    this.versionMenuProject == null ||
                    !this.versionMenuProject.projectId().equals(project.projectId())
            ) {
                return;
            }
            this.versionMenuLoading = false;
            // A failure shows the unwrapped message; an empty list shows a translated notice,
            // which also blocks option clicks because clickVersionMenu needs a blank error.
            if (throwable != null) {
                this.versionMenuError = rootMessage(throwable);
                return;
            }
            this.versionMenuVersions = versions;
            if (versions.isEmpty()) {
                this.versionMenuError = class_2561.method_43471("elnelor.modrinth.no_versions").getString();
            }
        }));
    }

    /**
     * Returns false when no menu is open so the click continues to other targets. Option clicks
     * count only once versions are loaded without error.
     */
    private boolean clickVersionMenu(Layout layout, double mouseX, double mouseY) {
        if (this.versionMenuProject == null) {
            return false;
        }
        Rect menu = versionMenuRect(layout);
        if (!this.versionMenuLoading && this.versionMenuError.isBlank()) {
            int visible = Math.min(VERSION_MENU_VISIBLE_ROWS, this.versionMenuVersions.size());
            for (int i = 0; i < visible; i++) {
                if (versionMenuOptionRect(layout, i).contains(mouseX, mouseY)) {
                    ModrinthVersion version = this.versionMenuVersions.get(this.versionMenuScroll + i);
                    // The project is read before closing, because closing nulls it, and the chosen
                    // version's download is then passed on.
                    ModrinthProject project = this.versionMenuProject;
                    this.closeVersionMenu();
                    ModrinthInstaller.download(project, version.download());
                    return true;
                }
            }
        }
        // Clicks inside the menu but not on an option are swallowed.
        if (menu.contains(mouseX, mouseY)) {
            return true;
        }
        // The action rectangle is found before closing, since versionMenuProjectCard returns null
        // afterwards. Returning true for a click on that same button stops the click that closes
        // the menu from reopening it; any other outside click returns false and carries on.
        Rect action = versionMenuProjectCard(layout) == null ? new Rect(0, 0, 0, 0) : modrinthActionRect(versionMenuProjectCard(layout));
        this.closeVersionMenu();
        return action.contains(mouseX, mouseY);
    }

    /**
     * Does nothing when already closed; otherwise bumps the generation so any version list still
     * in flight is ignored when it arrives.
     */
    private void closeVersionMenu() {
        if (this.versionMenuProject == null && !this.versionMenuLoading) {
            return;
        }
        this.versionMenuGeneration++;
        this.versionMenuProject = null;
        this.versionMenuVersions = List.of();
        this.versionMenuLoading = false;
        this.versionMenuError = "";
        this.versionMenuScroll = 0;
    }

    /**
     * MODS and TXT_PACKS both use the Modrinth browser; TXT_PACKS selects the resource pack
     * variant.
     */
    private boolean isModrinthSection() {
        return this.selectedCategory == ModuleCategory.MODS || this.selectedCategory == ModuleCategory.TXT_PACKS;
    }

    private boolean isResourcePackSection() {
        return this.selectedCategory == ModuleCategory.TXT_PACKS;
    }

    private ModrinthSort currentModrinthSort() {
        return isResourcePackSection() ? this.selectedPackSort : this.selectedModSort;
    }

    private void setCurrentModrinthSort(ModrinthSort sort) {
        if (isResourcePackSection()) {
            this.selectedPackSort = sort;
        } else {
            this.selectedModSort = sort;
        }
    }

    private ModrinthFacetCategory currentModrinthCategory() {
        return isResourcePackSection() ? this.selectedPackCategory : this.selectedModCategory;
    }

    private ModrinthFacetCategory[] currentModrinthCategories() {
        return isResourcePackSection() ? ModrinthResourcePackCategory.values() : ModrinthCategory.values();
    }

    /**
     * Stores the choice in the field matching its runtime type; a category of any other type is
     * ignored.
     */
    private void selectModrinthCategory(ModrinthFacetCategory category) {
        if (category instanceof ModrinthResourcePackCategory resourcePackCategory) {
            this.selectedPackCategory = resourcePackCategory;
        } else if (category instanceof ModrinthCategory modCategory) {
            this.selectedModCategory = modCategory;
        }
    }

    /**
     * Chip width is the label width plus 14; the returned right edge lets the caller chain chips.
     */
    private int drawModrinthFilterChip(class_332 context, UiTheme theme, int x, int y, String label) {
        int width = this.field_22793.method_1727(label) + 14;
        GuiRenderUtils.fillRoundedRect(context, x, y, width, 20, 7, theme.sidebar());
        GuiRenderUtils.outlineRoundedRect(context, x, y, width, 20, 7, theme.accentSoft());
        context.method_27534(this.field_22793, class_2561.method_43470(label), x + width / 2, y + 7, theme.accent());
        return x + width;
    }

    /**
     * Icon is 34 px and vertically centred: (52 - 34) / 2 = 9 px from the top. Text stops 10 px
     * before the browser button. The action button highlights on hover only when a download is
     * allowed, and the browser button's tooltip takes precedence over the card's.
     */
    private void drawModrinthCard(class_332 context, UiTheme theme, ModrinthProject project, Rect card, int mouseX, int mouseY) {
        boolean hovered = card.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, card.x, card.y, card.w, card.h, 9, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, card.x, card.y, card.w, card.h, 9, hovered ? theme.borderHover() : theme.border());

        int iconSize = 34;
        int iconX = card.x + 8;
        int iconY = card.y + (card.h - iconSize) / 2;
        drawModrinthIcon(context, theme, project, iconX, iconY, iconSize);

        Rect action = modrinthActionRect(card);
        Rect browser = modrinthBrowserRect(card);
        int textX = iconX + iconSize + 10;
        int textWidth = Math.max(40, browser.x - textX - 10);
        drawTrimmed(context, project.title(), textX, card.y + 5, textWidth, theme.text());
        String author = class_2561.method_43469("elnelor.modrinth.author", project.author()).getString();
        String stats = class_2561.method_43469("elnelor.modrinth.stats", formatCount(project.downloads()), formatCount(project.follows())).getString();
        drawTrimmed(context, author + " | " + stats,
                textX, card.y + 18, textWidth, theme.accent());
        drawTrimmed(context, project.description(), textX, card.y + 34, textWidth, theme.mutedText());

        AddonStatus status = ModrinthInstaller.status(project);
        // Downloading is offered only before installation or after an error; every other status
        // shows a read-only label.
        boolean canDownload = status == AddonStatus.NOT_INSTALLED || status == AddonStatus.ERROR;
        boolean actionHovered = canDownload && action.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, action.x, action.y, action.w, action.h, GuiRenderUtils.RADIUS_MEDIUM,
                actionHovered ? theme.accent() : theme.sidebar());
        context.method_27534(this.field_22793, modrinthActionText(project, status), action.x + action.w / 2, action.y + 7,
                status == AddonStatus.ERROR ? 0xFFFF7777 : theme.text());

        boolean browserHovered = browser.contains(mouseX, mouseY);
        drawModrinthBrowserButton(context, theme, browser, browserHovered);
        if (browserHovered) {
            this.hoveredTooltip = browser;
            this.tooltipText = class_2561.method_43471(project.isResourcePack() ? "elnelor.modrinth.open_pack_page" : "elnelor.modrinth.open_page");
        } else if (hovered) {
            // Card tooltip joins description and category label, plus the installer's error text
            // when there is one.
            String details = project.description() + " | " + project.categoryLabel();
            String error = ModrinthInstaller.error(project);
            if (!error.isBlank()) {
                details += " | " + error;
            }
            this.hoveredTooltip = card;
            this.tooltipText = class_2561.method_43470(details);
        }
    }

    /**
     * The glyph fits in a 12 by 11 px area placed 5 px in and 6 px down inside the 22 px button.
     */
    private void drawModrinthBrowserButton(class_332 context, UiTheme theme, Rect button, boolean hovered) {
        GuiRenderUtils.fillRoundedRect(context, button.x, button.y, button.w, button.h, 7, hovered ? theme.accent() : theme.sidebar());
        GuiRenderUtils.outlineRoundedRect(context, button.x, button.y, button.w, button.h, 7, hovered ? theme.borderHover() : theme.border());
        // Pixel-drawn "open in browser" glyph: a box with an outgoing arrow.
        int color = theme.text();
        int x = button.x + 5;
        int y = button.y + 6;
        context.method_25294(x, y + 2, x + 1, y + 11, color);
        context.method_25294(x, y + 10, x + 10, y + 11, color);
        context.method_25294(x + 9, y + 7, x + 10, y + 11, color);
        context.method_25294(x, y + 2, x + 5, y + 3, color);
        context.method_25294(x + 6, y, x + 12, y + 2, color);
        context.method_25294(x + 10, y, x + 12, y + 7, color);
        context.method_25294(x + 8, y + 3, x + 10, y + 5, color);
        context.method_25294(x + 6, y + 5, x + 8, y + 7, color);
    }

    /**
     * The cache returns null until an icon is available; meanwhile the first letter of the title
     * is shown, or "M" for a blank title.
     */
    private void drawModrinthIcon(class_332 context, UiTheme theme, ModrinthProject project, int x, int y, int size) {
        GuiRenderUtils.fillRoundedRect(context, x, y, size, size, GuiRenderUtils.RADIUS_MEDIUM, theme.sidebar());
        ModrinthIconCache.IconTexture icon = ModrinthIconCache.getOrRequest(project);
        if (icon == null) {
            String title = project.title().strip();
            // offsetByCodePoints takes a whole code point, so a title starting with a surrogate
            // pair is not split in half.
            String initial = title.isEmpty() ? "M" : title.substring(0, title.offsetByCodePoints(0, 1));
            context.method_27534(this.field_22793, class_2561.method_43470(initial), x + size / 2, y + size / 2 - 4, theme.accent());
            return;
        }
        // The texture is drawn inset 2 px on each side, scaling the icon's full width and height
        // into that square.
        context.method_25302(class_10799.field_56883, icon.identifier(), x + 2, y + 2, 0.0F, 0.0F, size - 4, size - 4, icon.width(), icon.height(), icon.width(), icon.height());
    }

    /**
     * Message is centred 38 px below the list top; a non-blank search error is added in red on the
     * next line, trimmed to the content width minus 40.
     */
    private void drawModrinthMessage(class_332 context, UiTheme theme, Layout layout, class_2561 message) {
        context.method_27534(this.field_22793, message, layout.contentX + layout.contentW / 2, modrinthListY(layout) + 38, theme.mutedText());
        if (!this.modrinthError.isBlank()) {
            context.method_27534(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(this.modrinthError, layout.contentW - 40)), layout.contentX + layout.contentW / 2, modrinthListY(layout) + 54, 0xFFFF7777);
        }
    }

    /**
     * Maps install status to a button label; NOT_INSTALLED and any status not named fall to the
     * plain download label.
     */
    private class_2561 modrinthActionText(ModrinthProject project, AddonStatus status) {
        String key = switch (status) {
            case LOADED -> "elnelor.modrinth.loaded";
            case INSTALLED -> "elnelor.modrinth.installed";
            case RESOLVING -> "elnelor.modrinth.resolving";
            case DOWNLOADING -> "elnelor.modrinth.downloading";
            case VERIFYING -> "elnelor.modrinth.verifying";
            case RESTART_REQUIRED -> "elnelor.modrinth.restart";
            // A finished download reads "downloaded" for resource packs but shares the restart
            // label with mods.
            case DOWNLOADED -> project.isResourcePack() ? "elnelor.modrinth.pack_downloaded" : "elnelor.modrinth.restart";
            case ERROR -> "elnelor.modrinth.retry";
            default -> "elnelor.modrinth.download";
        };
        return class_2561.method_43471(key);
    }

    /**
     * Runs only in a Modrinth section, only with a pending due time, and only once that time has
     * passed. It clears the due time, marks loading, takes a fresh generation and searches with
     * the query, the current sort and category, and the project type. A matching reply replaces
     * the list and jumps both scroll offsets to the top; a failure keeps the old list and records
     * the error.
     */
    private void updateModrinthSearch() {
        if (!this.isModrinthSection() || this.modrinthSearchDueAt < 0L || System.currentTimeMillis() < this.modrinthSearchDueAt) {
            return;
        }
        this.modrinthSearchDueAt = -1L;
        this.modrinthLoading = true;
        this.modrinthError = "";
        int generation = ++this.modrinthSearchGeneration;
        ModrinthApiClient.search(this.searchQuery, currentModrinthSort(), currentModrinthCategory(), isResourcePackSection() ? "resourcepack" : "mod")
                .whenComplete((page, throwable) -> this.field_22787.execute(() -> {
                    if (generation != this.modrinthSearchGeneration) {
                        return;
                    }
                    this.modrinthLoading = false;
                    if (throwable != null) {
                        this.modrinthError = rootMessage(throwable);
                        return;
                    }
                    this.modrinthProjects = page.projects();
                    this.modrinthTotalHits = page.totalHits();
                    this.scrollOffset = 0;
                    this.animatedScrollOffset = 0.0F;
                }));
    }

    /**
     * Edit-driven searches use the debounce delay.
     */
    private void queueModrinthSearch() {
        queueModrinthSearch(MODRINTH_SEARCH_DEBOUNCE_MS);
    }

    /**
     * Bumping the generation here makes any request already in flight stale, so its reply is
     * dropped; loading then stays set until the queued search runs and answers. Negative delays
     * are treated as 0.
     */
    private void queueModrinthSearch(long delayMillis) {
        if (this.isModrinthSection()) {
            this.modrinthSearchGeneration++;
            this.modrinthSearchDueAt = System.currentTimeMillis() + Math.max(0L, delayMillis);
        }
    }

    /**
     * Unwraps CompletionException and ExecutionException layers to reach the real cause: a
     * CompletionException wrapping an exception with message "timeout" yields "timeout". A cause
     * without a message yields its simple class name.
     */
    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        while (current.getCause() != null && (current instanceof CompletionException || current instanceof ExecutionException)) {
            current = current.getCause();
        }
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }

    /**
     * Compact counts in root locale: 999 stays "999", 12345 becomes "12.3K", 1234567 becomes
     * "1.2M".
     */
    private static String formatCount(long value) {
        if (value >= 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fM", value / 1_000_000.0);
        }
        if (value >= 1_000L) {
            return String.format(Locale.ROOT, "%.1fK", value / 1_000.0);
        }
        return Long.toString(value);
    }

    /**
     * Three setting cards whose values are read from the config every frame, so a click shows its
     * effect on the next frame.
     */
    private void drawSettings(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        drawSettingCard(context, theme, settingThemeRect(layout), "Client Theme",
                ElneLorConfigManager.getInstance().getConfig().getClientTheme().name(), mouseX, mouseY);
        drawSettingCard(context, theme, settingScaleRect(layout), "GUI Scale", scaleLabel(), mouseX, mouseY);
        drawSettingCard(context, theme, settingSnapRect(layout), "Snap to HUD guides",
                ElneLorConfigManager.getInstance().getConfig().isHudSnapToGuides() ? "Enabled" : "Disabled", mouseX, mouseY);
    }

    private void drawSettingCard(class_332 context, UiTheme theme, Rect rect, String title, String value, int mouseX, int mouseY) {
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, 10,
                rect.contains(mouseX, mouseY) ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        context.method_27535(this.field_22793, class_2561.method_43470(title), rect.x + 14, rect.y + 12, theme.text());
        context.method_27535(this.field_22793, class_2561.method_43470(value), rect.x + 14, rect.y + 30, theme.accent());
    }

    private void drawFooter(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        drawFooterButton(context, theme, layout.editHud, "Edit HUD", layout.editHud.contains(mouseX, mouseY));
        drawFooterButton(context, theme, layout.resetHud, "Reset HUD", layout.resetHud.contains(mouseX, mouseY));
        drawFooterButton(context, theme, layout.done, "Done", layout.done.contains(mouseX, mouseY));
    }

    private void drawFooterButton(class_332 context, UiTheme theme, Rect rect, String text, boolean hovered) {
        GuiRenderUtils.drawButton(context, this.field_22793, class_2561.method_43470(text), rect.x, rect.y, rect.w, rect.h, theme, hovered, false);
    }

    /**
     * Must repeat drawModuleCards' geometry and clamping exactly so clicks hit the cards that are
     * drawn. The switch is tested before the card, so toggling never also opens settings.
     */
    private boolean clickModule(Layout layout, double mouseX, double mouseY) {
        List<ClientModule> modules = this.filteredModules();
        int columns = moduleColumns(layout);
        int cardW = (layout.contentW - (GAP * (columns - 1))) / columns;
        int cardH = layout.cardHeight;
        int startY = listStartY(layout);
        int visibleRows = moduleVisibleRows(layout);
        int visible = visibleRows * columns;
        int totalRows = rowCount(modules.size(), columns);
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, Math.max(0, totalRows - visibleRows));
        int firstVisibleIndex = this.scrollOffset * columns;

        for (int i = 0; i < Math.min(visible, modules.size() - firstVisibleIndex); i++) {
            int col = i % columns;
            int row = i / columns;
            Rect card = new Rect(layout.contentX + col * (cardW + GAP), startY + row * (cardH + MODULE_CARD_GAP), cardW, cardH);
            ClientModule module = modules.get(firstVisibleIndex + i);
            if (isToggleableModule(module) && switchRect(card).contains(mouseX, mouseY)) {
                module.setEnabled(!module.isEnabled());
                return true;
            }
            if (card.contains(mouseX, mouseY)) {
                this.openSettings(module);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors drawModrinthMods' card positions. The browser button is tested before the action
     * button; an action click is consumed even when its status allows no download.
     */
    private boolean clickModrinthProject(Layout layout, double mouseX, double mouseY) {
        int visible = modrinthVisibleRows(layout);
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, Math.max(0, this.modrinthProjects.size() - visible));
        int y = modrinthListY(layout);
        for (ModrinthProject project : this.modrinthProjects.stream().skip(this.scrollOffset).limit(visible).toList()) {
            Rect card = new Rect(layout.contentX, y, layout.contentW, MODRINTH_CARD_HEIGHT);
            if (modrinthBrowserRect(card).contains(mouseX, mouseY)) {
                openModrinthProject(project);
                return true;
            }
            if (modrinthActionRect(card).contains(mouseX, mouseY)) {
                AddonStatus status = ModrinthInstaller.status(project);
                // Resource packs open a version picker first; mods call the installer directly.
                if (status == AddonStatus.NOT_INSTALLED || status == AddonStatus.ERROR) {
                    if (project.isResourcePack()) {
                        openVersionMenu(project);
                    } else {
                        ModrinthInstaller.download(project);
                    }
                }
                return true;
            }
            y += MODRINTH_CARD_HEIGHT + MODRINTH_CARD_GAP;
        }
        return false;
    }

    /**
     * The slug is used only if it is non-null and consists of letters, digits, dot, underscore or
     * hyphen; otherwise the project id goes into the path. The path segment differs for mods and
     * resource packs, and the result is passed to the URI call below.
     */
    private void openModrinthProject(ModrinthProject project) {
        String slug = project.slug();
        String target = slug != null && slug.matches("[A-Za-z0-9._-]+") ? slug : project.projectId();
        class_156.method_668().method_673(URI.create("https://modrinth.com/" + (project.isResourcePack() ? "resourcepack/" : "mod/") + target));
    }

    /**
     * Each setting card cycles or flips its value and saves the config right away.
     */
    private boolean clickSettings(Layout layout, double mouseX, double mouseY) {
        ElneLorConfigManager manager = ElneLorConfigManager.getInstance();
        ElneLorConfig config = manager.getConfig();
        if (settingThemeRect(layout).contains(mouseX, mouseY)) {
            config.setClientTheme(config.getClientTheme().next());
            manager.save();
            return true;
        }
        if (settingScaleRect(layout).contains(mouseX, mouseY)) {
            config.cycleGuiScale();
            manager.save();
            return true;
        }
        if (settingSnapRect(layout).contains(mouseX, mouseY)) {
            config.setHudSnapToGuides(!config.isHudSnapToGuides());
            manager.save();
            return true;
        }
        return false;
    }

    /**
     * Maximum offset in the same units scrollOffset uses for the section: projects for Modrinth,
     * grid rows for modules, none for settings.
     */
    private int maxScroll(Layout layout) {
        if (this.isModrinthSection()) {
            return Math.max(0, this.modrinthProjects.size() - modrinthVisibleRows(layout));
        }
        if (this.selectedCategory == ModuleCategory.SETTINGS) {
            return 0;
        }
        int columns = moduleColumns(layout);
        int visibleRows = moduleVisibleRows(layout);
        return Math.max(0, rowCount(this.filteredModules().size(), columns) - visibleRows);
    }

    /**
     * Settings has no list, so it gets a zero-size rectangle; with maxScroll returning 0 there,
     * the wheel never moves the offset. The area runs from the list top to 10 px above the footer,
     * at least 1 px high.
     */
    private Rect scrollArea(Layout layout) {
        if (this.selectedCategory == ModuleCategory.SETTINGS) {
            return new Rect(0, 0, 0, 0);
        }
        int y = this.isModrinthSection() ? modrinthListY(layout) : listStartY(layout);
        return new Rect(layout.contentX, y, layout.contentW, Math.max(1, layout.footerY - y - 10));
    }

    /**
     * Rows that fit between list top and footer: on Home with a 516 px panel and 64 px cards that
     * is (360 - 8) / 72 = 4, and never less than 1.
     */
    private int moduleVisibleRows(Layout layout) {
        int startY = listStartY(layout);
        return Math.max(1, (layout.footerY - startY - 8) / (layout.cardHeight + MODULE_CARD_GAP));
    }

    /**
     * Ceiling division: 7 modules in 3 columns take (7 + 2) / 3 = 3 rows.
     */
    private static int rowCount(int items, int columns) {
        if (items <= 0) {
            return 0;
        }
        return (items + columns - 1) / columns;
    }

    /**
     * Home shows every module; other sections keep only their own category. Filter chip and search
     * text then apply on top of that.
     */
    private List<ClientModule> filteredModules() {
        List<ClientModule> modules = new ArrayList<>(ElneLorClient.getModuleManager().getModules());
        if (this.selectedCategory != ModuleCategory.HOME) {
            modules = modules.stream().filter(module -> module.category() == this.selectedCategory).toList();
        }
        return modules.stream()
                .filter(module -> this.matchesFilter(module) && this.matchesSearch(module))
                .toList();
    }

    private boolean matchesFilter(ClientModule module) {
        // Chips only narrow the list on Home; elsewhere every module passes.
        if ("All".equals(this.selectedFilter) || !this.showFilters()) {
            return true;
        }
        return switch (this.selectedFilter) {
            case "HUD" -> module.category() == ModuleCategory.HUD;
            // Translation modules are grouped under the Utility chip, matching tagFor.
            case "Utility" -> module.category() == ModuleCategory.UTILITY || module.category() == ModuleCategory.TRANSLATION;
            case "Visual" -> module.category() == ModuleCategory.VISUAL;
            case "PvP" -> module.category() == ModuleCategory.PVP;
            // "Misc", and any label not named above, matches performance and quality-of-life
            // modules.
            default -> module.category() == ModuleCategory.PERFORMANCE || module.category() == ModuleCategory.QOL;
        };
    }

    /**
     * Case-insensitive substring match against the display name or the description, lowercased in
     * root locale so results do not depend on the user's language.
     */
    private boolean matchesSearch(ClientModule module) {
        if (this.searchQuery.isBlank()) {
            return true;
        }
        String query = this.searchQuery.toLowerCase(Locale.ROOT);
        return module.displayName().getString().toLowerCase(Locale.ROOT).contains(query)
                || module.description().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * The chat translator is matched by id before the type checks; modules with no dedicated
     * screen open a generic details screen. Each screen gets this one as its parent.
     */
    private void openSettings(ClientModule module) {
        if (module.id().equals("chat_translator")) {
            this.field_22787.method_1507(new BrightnessTranslatorConfigScreen(this));
        } else if (module instanceof CustomCrosshairModule customCrosshair) {
            this.field_22787.method_1507(new CustomCrosshairSettingsScreen(this, customCrosshair));
        } else if (module instanceof KitModule kitModule) {
            this.field_22787.method_1507(new KitScreen(this, kitModule));
        } else if (module instanceof WaypointModule waypointModule) {
            this.field_22787.method_1507(new WaypointScreen(this, waypointModule));
        } else if (module instanceof PerformanceDiagnosticsModule diagnosticsModule) {
            this.field_22787.method_1507(new PerformanceDiagnosticsScreen(this, diagnosticsModule));
        } else {
            this.field_22787.method_1507(new ModuleDetailsScreen(this, module));
        }
    }

    private static boolean hasSettings(ClientModule module) {
        return true;
    }

    /**
     * Home uses a literal title; every other section uses its translated category key.
     */
    private class_2561 sectionTitle() {
        if (this.selectedCategory == ModuleCategory.HOME) {
            return class_2561.method_43470("Home");
        }
        return class_2561.method_43471(categoryKey(this.selectedCategory));
    }

    /**
     * With no default branch this switch expression must name every ModuleCategory constant, so
     * adding a constant requires a new case here and in icon.
     */
    private class_2561 sectionDescription() {
        return switch (this.selectedCategory) {
            case HOME -> class_2561.method_43470("Overview of your enabled modules and client status.");
            case TRANSLATION -> class_2561.method_43470("Chat translation and message tools.");
            case HUD -> class_2561.method_43470("Modules displayed directly on your screen.");
            case VISUAL -> class_2561.method_43470("Visual-only modules that change how the game looks.");
            case PVP -> class_2561.method_43470("Legal informational PvP modules.");
            case UTILITY -> class_2561.method_43470("Helpful client-side tools.");
            case PERFORMANCE -> class_2561.method_43470("Modules focused on smoother gameplay.");
            case QOL -> class_2561.method_43470("Quality-of-life tools for everyday play.");
            case MODS -> class_2561.method_43471("elnelor.modrinth.section");
            case TXT_PACKS -> class_2561.method_43471("elnelor.modrinth.pack_section");
            case SETTINGS -> class_2561.method_43470("Customize Bright Client appearance and behavior.");
        };
    }

    /**
     * Cards need at least 236 or 258 px depending on scale; contentW 734 at normal scale gives
     * (734 + 10) / 268 = 2 columns, kept between 1 and 3.
     */
    private int moduleColumns(Layout layout) {
        int minCardWidth = layout.scale < 0.9F ? 236 : 258;
        return Math.clamp((layout.contentW + GAP) / (minCardWidth + GAP), 1, 3);
    }

    private void drawPreview(class_332 context, UiTheme theme, ClientModule module, int x, int y) {
        // Some modules show fixed sample text, some read live values through ElneLorClient getters
        // with a fallback when the getter returns null, and the rest show their tag.
        String preview = switch (module.id()) {
            case "fps_counter" -> "FPS: 144";
            case "ping_display", "ping_helper" -> "Ping: 32 ms";
            case "ping_optimizer" -> ElneLorClient.getPingOptimizerModule() == null
                    ? "Optimizer: ready"
                    : ElneLorClient.getPingOptimizerModule().status();
            case "performance_diagnostics" -> ElneLorClient.getPerformanceDiagnosticsModule() == null
                    ? "Diagnostics ready"
                    : ElneLorClient.getPerformanceDiagnosticsModule().shortStatus();
            case "color_adjustments" -> ElneLorClient.getColorAdjustmentModule() == null
                    ? "Color filter"
                    : ElneLorClient.getColorAdjustmentModule().preview();
            case "waypoints" -> ElneLorClient.getWaypointModule() == null
                    ? "0 saved"
                    : ElneLorClient.getWaypointModule().manager().waypoints().size() + " saved";
            case "kits" -> ElneLorClient.getKitModule() == null
                    ? "0 kits"
                    : ElneLorClient.getKitModule().manager().kits().size() + " kits";
            case "coordinates" -> "XYZ: 123, 65, -456";
            case "totem_counter" -> "Totem x4";
            case "chat_translator" -> "EN -> PL";
            case "memory_usage" -> "RAM: 42%";
            case "low_shield" -> "Shield lowered";
            default -> tagFor(module);
        };
        // Pill width is the text width plus 14, capped at 96 px.
        GuiRenderUtils.fillRoundedRect(context, x, y - 3, Math.min(96, this.field_22793.method_1727(preview) + 14), 16, GuiRenderUtils.RADIUS_SMALL, theme.sidebar());
        context.method_27535(this.field_22793, class_2561.method_43470(preview), x + 6, y + 1, theme.active());
    }

    /**
     * Tag width is the text width plus 8 for 4 px padding on each side.
     */
    private void drawTag(class_332 context, UiTheme theme, String tag, int x, int y) {
        int width = this.field_22793.method_1727(tag) + 8;
        GuiRenderUtils.fillRoundedRect(context, x, y, width, 12, 4, theme.sidebar());
        context.method_27535(this.field_22793, class_2561.method_43470(tag), x + 4, y + 2, theme.accent());
    }

    private void drawSwitch(class_332 context, UiTheme theme, Rect rect, boolean enabled, boolean hovered) {
        GuiRenderUtils.drawToggle(context, rect.x, rect.y, rect.w, rect.h, theme, enabled, hovered);
    }

    private void drawSmallButton(class_332 context, Rect rect, String label, UiTheme theme, boolean hovered) {
        GuiRenderUtils.drawButton(context, this.field_22793, class_2561.method_43470(label), rect.x, rect.y, rect.w, rect.h,
                theme, hovered, false);
    }

    /**
     * The accent square is drawn first, so it shows around or behind the texture; if drawing the
     * texture throws a RuntimeException, a centred letter is drawn instead.
     */
    private void drawLogo(class_332 context, int x, int y, int size, UiTheme theme) {
        GuiRenderUtils.fillRoundedRect(context, x, y, size, size, 10, theme.accent());
        try {
            context.method_25290(class_10799.field_56883, CLIENT_ICON, x, y, 0.0F, 0.0F, size, size, size, size);
        } catch (RuntimeException ignored) {
            context.method_27534(this.field_22793, class_2561.method_43470("B"), x + size / 2, y + size / 2 - 4, theme.text());
        }
    }

    private void drawModuleIcon(class_332 context, ClientModule module, int x, int y, int size) {
        // A 34 px slot draws the icon at 26 px offset by 4; a 24 px slot draws it at 20 px offset
        // by 2. The source is treated as a 32 by 32 image.
        int iconSize = Math.min(MODULE_ICON_MAX_DRAW_SIZE, Math.max(20, size - 6));
        int iconX = x + Math.floorDiv(size - iconSize, 2);
        int iconY = y + Math.floorDiv(size - iconSize, 2);
        context.method_25302(class_10799.field_56883, moduleIconTexture(module), iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, 32, 32, 32, 32);
    }

    /**
     * Cuts the text to the pixel width before drawing so it never overflows its area.
     */
    private void drawTrimmed(class_332 context, String text, int x, int y, int maxWidth, int color) {
        String value = this.field_22793.method_27523(text, maxWidth);
        context.method_27535(this.field_22793, class_2561.method_43470(value), x, y, color);
    }

    /**
     * Panel size grows with window size and GUI scale but stays between the minimums and the
     * window size minus 16: a 700 px wide window gets a 684 px panel, since the cap beats the 690
     * minimum. Scale thresholds at 0.85 and 1.0 choose icon, card and logo sizes, matching
     * scaleLabel.
     */
    private Layout layout() {
        float scale = ElneLorConfigManager.getInstance().getConfig().getGuiScale();
        int panelWidth = Math.min(Math.max(MIN_PANEL_WIDTH, (int) (this.field_22789 * (0.84F + scale * 0.08F))), this.field_22789 - 16);
        int panelHeight = Math.min(Math.max(MIN_PANEL_HEIGHT, (int) (this.field_22790 * (0.80F + scale * 0.06F))), this.field_22790 - 16);
        int left = (this.field_22789 - panelWidth) / 2;
        int top = (this.field_22790 - panelHeight) / 2;
        int contentX = left + SIDEBAR_WIDTH + 18;
        int contentW = left + panelWidth - contentX - 18;
        // Search box width grows with scale but leaves at least 250 px of content width for the
        // heading, down to 120 px.
        int searchWidth = Math.min(Math.round(210 + 40 * scale), Math.max(120, contentW - 250));
        Rect close = new Rect(left + panelWidth - 44, top + 20, 26, 26);
        Rect minimize = new Rect(left + panelWidth - 76, top + 20, 26, 26);
        // Sits 14 px left of the minimize button, but never closer than 190 px to the content
        // start, so it clears the heading text.
        Rect search = new Rect(Math.max(contentX + 190, minimize.x - searchWidth - 14), top + 22, searchWidth, 28);
        int footerY = top + panelHeight - 34;
        // Three equal footer buttons with 8 px gaps across the content column.
        int footerW = (panelWidth - SIDEBAR_WIDTH - 44) / 3;
        // Spreads the categories over the height minus 142 px, then clamps: a 516 px panel gives
        // 374 / 7 = 53, clamped down to 30.
        int sidebarStep = Math.clamp((panelHeight - 142) / visibleCategories().length, scale < 0.9F ? 18 : 20, 30);
        int iconSize = scale < 0.85F ? 24 : scale < 1.0F ? 28 : 34;
        int cardHeight = scale < 0.85F ? 56 : scale < 1.0F ? 60 : 64;
        int logoSize = scale < 0.85F ? 34 : scale < 1.0F ? 38 : 42;
        Rect editHud = new Rect(contentX, footerY, footerW, 22);
        Rect resetHud = new Rect(contentX + footerW + 8, footerY, footerW, 22);
        Rect done = new Rect(contentX + (footerW + 8) * 2, footerY, footerW, 22);
        return new Layout(left, top, panelWidth, panelHeight, contentX, contentW, search, close, minimize, editHud, resetHud, done, footerY, sidebarStep, iconSize, cardHeight, logoSize, scale);
    }

    /**
     * Chips are 54 px wide with 6 px gaps, so six span 354 px.
     */
    private Rect filterRect(Layout layout, int index) {
        int w = 54;
        int x = layout.contentX + index * (w + 6);
        return new Rect(x, layout.top + 98, w, 20);
    }

    /**
     * Sort button is 188 px wide, right-aligned in the content column on the category button's
     * row.
     */
    private Rect modrinthSortRect(Layout layout) {
        return new Rect(layout.contentX + layout.contentW - 188, layout.top + 126, 188, 20);
    }

    /**
     * Category button fills what the sort button and a gap leave, held between 120 and 210 px.
     */
    private Rect modrinthCategoryRect(Layout layout) {
        return new Rect(layout.contentX, layout.top + 126, Math.min(210, Math.max(120, layout.contentW - 198)), 20);
    }

    /**
     * Rows are the ceiling of options over columns, each 22 px, plus 8 px padding; the menu opens
     * just under the button row.
     */
    private Rect modrinthCategoryMenuRect(Layout layout) {
        int columns = modrinthCategoryColumns();
        int rows = (currentModrinthCategories().length + columns - 1) / columns;
        int width = Math.min(layout.contentW, isResourcePackSection() ? 620 : 510);
        return new Rect(layout.contentX, layout.top + 150, width, rows * 22 + 8);
    }

    /**
     * Options fill columns top to bottom: with 10 options in 3 columns, rows = 4, so index 5 goes
     * to column 1, row 1.
     */
    private Rect modrinthCategoryOptionRect(Layout layout, int index) {
        Rect menu = modrinthCategoryMenuRect(layout);
        int columns = modrinthCategoryColumns();
        int rows = (currentModrinthCategories().length + columns - 1) / columns;
        int column = index / rows;
        int row = index % rows;
        int gap = 4;
        int width = (menu.w - 8 - gap * (columns - 1)) / columns;
        return new Rect(menu.x + 4 + column * (width + gap), menu.y + 4 + row * 22, width, 18);
    }

    private int modrinthCategoryColumns() {
        return isResourcePackSection() ? 4 : 3;
    }

    /**
     * Anchored under the project's download button and right-aligned with it; if it would reach
     * within 4 px of the footer it opens above the button instead, and it never starts above the
     * list top. When the card is scrolled out of view, a rectangle at the list's top-right stands
     * in as the anchor.
     */
    private Rect versionMenuRect(Layout layout) {
        Rect card = versionMenuProjectCard(layout);
        Rect action = card == null ? new Rect(layout.contentX + layout.contentW - 94, modrinthListY(layout), 82, 22) : modrinthActionRect(card);
        // Loading and error states need one row; six versions give a height of 26 + 6 * 22 + 4 =
        // 162.
        int visible = this.versionMenuLoading || !this.versionMenuError.isBlank() ? 1 : Math.max(1, Math.min(VERSION_MENU_VISIBLE_ROWS, this.versionMenuVersions.size()));
        int width = Math.min(310, layout.contentW);
        int height = 26 + visible * 22 + 4;
        int x = Math.max(layout.contentX, action.right() - width);
        int y = action.y + action.h + 3;
        if (y + height > layout.footerY - 4) {
            y = action.y - height - 3;
        }
        y = Math.max(modrinthListY(layout), y);
        return new Rect(x, y, width, height);
    }

    private Rect versionMenuOptionRect(Layout layout, int visibleIndex) {
        Rect menu = versionMenuRect(layout);
        return new Rect(menu.x + 4, menu.y + 25 + visibleIndex * 22, menu.w - 8, 19);
    }

    /**
     * Null when no menu is open, when the project is no longer in the results, or when its card is
     * scrolled out of view.
     */
    private Rect versionMenuProjectCard(Layout layout) {
        if (this.versionMenuProject == null) {
            return null;
        }
        int index = this.modrinthProjects.indexOf(this.versionMenuProject);
        int visibleIndex = index - this.scrollOffset;
        if (index < 0 || visibleIndex < 0 || visibleIndex >= modrinthVisibleRows(layout)) {
            return null;
        }
        return new Rect(layout.contentX, modrinthListY(layout) + visibleIndex * (MODRINTH_CARD_HEIGHT + MODRINTH_CARD_GAP), layout.contentW, MODRINTH_CARD_HEIGHT);
    }

    private int modrinthListY(Layout layout) {
        return layout.top + 152;
    }

    /**
     * With a 516 px panel: (516 - 34 - 152 - 8) / 60 = 5 cards, never less than 1.
     */
    private int modrinthVisibleRows(Layout layout) {
        return Math.max(1, (layout.footerY - modrinthListY(layout) - 8) / (MODRINTH_CARD_HEIGHT + MODRINTH_CARD_GAP));
    }

    /**
     * 82 by 22 px, 12 px from the card's right edge and centred vertically, (52 - 22) / 2 = 15 px
     * down.
     */
    private static Rect modrinthActionRect(Rect card) {
        return new Rect(card.right() - 94, card.y + (card.h - 22) / 2, 82, 22);
    }

    /**
     * 22 px square just left of the action button with a 6 px gap.
     */
    private static Rect modrinthBrowserRect(Rect card) {
        Rect action = modrinthActionRect(card);
        return new Rect(action.x - 28, action.y, 22, 22);
    }

    /**
     * Top-right of the card; settingsRect shares its x but sits near the bottom edge, so the two
     * never overlap.
     */
    private Rect switchRect(Rect card) {
        return new Rect(card.right() - 44, card.y + 8, 34, 18);
    }

    private static boolean isToggleableModule(ClientModule module) {
        return !(module instanceof KitModule);
    }

    private Rect settingsRect(Rect card) {
        return new Rect(card.right() - 44, card.y + card.h - 18, 28, 12);
    }

    /**
     * Fixed rows on the settings page; clickSettings and drawSettings both read these rectangles.
     */
    private Rect settingThemeRect(Layout layout) {
        return new Rect(layout.contentX, layout.top + 112, layout.contentW, 58);
    }

    private Rect settingScaleRect(Layout layout) {
        return new Rect(layout.contentX, layout.top + 178, layout.contentW, 52);
    }

    private Rect settingSnapRect(Layout layout) {
        return new Rect(layout.contentX, layout.top + 240, layout.contentW, 52);
    }

    /**
     * Home starts the list 18 px lower to make room for the filter chips at top + 98.
     */
    private int listStartY(Layout layout) {
        return showFilters() ? layout.top + 122 : layout.top + 104;
    }

    private boolean showFilters() {
        return this.selectedCategory == ModuleCategory.HOME;
    }

    /**
     * Thresholds match layout(): below 0.85 Compact, below 1.0 Small, below 1.15 Normal, otherwise
     * Large.
     */
    private String scaleLabel() {
        float scale = ElneLorConfigManager.getInstance().getConfig().getGuiScale();
        if (scale < 0.85F) {
            return "Compact";
        }
        if (scale < 1.0F) {
            return "Small";
        }
        if (scale < 1.15F) {
            return "Normal";
        }
        return "Large";
    }

    /**
     * Height follows the step less 2 px of spacing, capped at 24.
     */
    private Rect sidebarItemRect(Layout layout, int y) {
        return new Rect(layout.left + 12, y, 126, Math.min(24, layout.sidebarStep - 2));
    }

    /**
     * Shows the first visible row against the total, such as "Row 3/10"; hidden when everything
     * fits.
     */
    private void drawScrollHint(class_332 context, UiTheme theme, Layout layout, int totalRows, int visibleRows) {
        if (totalRows <= visibleRows) {
            return;
        }
        context.method_27535(
                this.field_22793,
                class_2561.method_43470("Row %d/%d".formatted(this.scrollOffset + 1, totalRows)),
                layout.contentX + layout.contentW - 70,
                layout.footerY - 14,
                theme.mutedText()
        );
    }

    /**
     * Thumb height is proportional to the visible share, at least 18 px: trackH 200 with 4 of 10
     * rows visible gives 80. Its position uses the eased offset, so an offset of 3 out of a
     * maximum of 6 puts it 60 px down the track. It widens and takes the accent colour for 650 ms
     * after a wheel step.
     */
    private void drawScrollBar(class_332 context, UiTheme theme, Layout layout, int totalRows, int visibleRows) {
        if (totalRows <= visibleRows) {
            return;
        }
        int trackX = layout.contentX + layout.contentW - 5;
        int trackY = scrollArea(layout).y;
        int trackH = Math.max(24, layout.footerY - trackY - 10);
        int thumbH = Math.max(18, trackH * visibleRows / totalRows);
        int maxScroll = Math.max(1, totalRows - visibleRows);
        int thumbY = trackY + Math.round((trackH - thumbH) * (this.animatedScrollOffset / maxScroll));
        boolean active = System.currentTimeMillis() - this.lastScrollTime < 650L;
        GuiRenderUtils.fillRoundedRect(context, trackX, trackY, 4, trackH, 2, theme.border());
        GuiRenderUtils.fillRoundedRect(context, trackX - (active ? 1 : 0), thumbY, active ? 6 : 4, thumbH, 3,
                active ? theme.accent() : theme.mutedText());
    }

    /**
     * Sidebar order, and the divisor layout uses for the sidebar step. A new array is built on
     * every call.
     */
    private static ModuleCategory[] visibleCategories() {
        return new ModuleCategory[]{
                ModuleCategory.HOME,
                ModuleCategory.TRANSLATION,
                ModuleCategory.PERFORMANCE,
                ModuleCategory.QOL,
                ModuleCategory.MODS,
                ModuleCategory.TXT_PACKS,
                ModuleCategory.SETTINGS
        };
    }

    /**
     * Builds keys such as "elnelor.category.txt_packs" from the lowercased constant name.
     */
    private static String categoryKey(ModuleCategory category) {
        return "elnelor.category." + category.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Single-letter sidebar glyphs; like sectionDescription it must cover every ModuleCategory
     * constant.
     */
    private static String icon(ModuleCategory category) {
        return switch (category) {
            case HOME -> "H";
            case TRANSLATION -> "T";
            case HUD -> "D";
            case VISUAL -> "V";
            case PVP -> "X";
            case UTILITY -> "U";
            case PERFORMANCE -> "P";
            case QOL -> "Q";
            case MODS -> "M";
            case TXT_PACKS -> "R";
            case SETTINGS -> "S";
        };
    }

    /**
     * Resolves the module's PNG under textures/gui/modules in the elnelor namespace.
     */
    private static class_2960 moduleIconTexture(ClientModule module) {
        return class_2960.method_60655(
                "elnelor",
                "textures/gui/modules/" + moduleIconName(module.id()) + ".png"
        );
    }

    /**
     * Ids with their own icon map to themselves, a few reuse a related icon, and any other id
     * falls back to default_module.
     */
    private static String moduleIconName(String moduleId) {
        return switch (moduleId) {
            case "chat_translator",
                    "fps_counter",
                    "cps_counter",
                    "armor_hud",
                    "inventory_preview",
                    "ping_display",
                    "coordinates",
                    "direction",
                    "held_item_durability",
                    "memory_usage",
                    "session_timer",
                    "totem_counter",
                    "arrow_counter",
                    "pearl_counter",
                    "reach_display",
                    "horse_stats",
                    "ping_helper",
                    "compass_overlay",
                    "custom_crosshair",
                    "low_fire",
                    "low_shield",
                    "small_totem",
                    "safe_fps_boost",
                    "ping_optimizer",
                    "chat_quick_messages",
                    "custom_hitboxes",
                    "item_physics",
                    "block_overlay",
                    "color_adjustments",
                    "waypoints",
                    "food_preview" -> moduleId;
            case "dropped_item_labels" -> "item_physics";
            case "kits", "shulker_preview" -> "inventory_preview";
            case "hotbar_key_hints" -> "inventory_preview";
            case "performance_diagnostics" -> "memory_usage";
            default -> "default_module";
        };
    }

    /**
     * Short tag for cards and previews; translation shares the Utility tag, and unlisted
     * categories show "Misc".
     */
    private static String tagFor(ClientModule module) {
        return switch (module.category()) {
            case TRANSLATION, UTILITY -> "Utility";
            case HUD -> "HUD";
            case VISUAL -> "Visual";
            case PVP -> "PvP";
            case PERFORMANCE -> "Perf";
            default -> "Misc";
        };
    }

    /**
     * Geometry for one frame or event, built by layout(); holds only values derived from window
     * size and GUI scale, so it is rebuilt rather than stored.
     */
    private record Layout(
            int left,
            int top,
            int width,
            int height,
            int contentX,
            int contentW,
            Rect search,
            Rect close,
            Rect minimize,
            Rect editHud,
            Rect resetHud,
            Rect done,
            int footerY,
            int sidebarStep,
            int iconSize,
            int cardHeight,
            int logoSize,
            float scale
    ) {
    }

    /**
     * Pixel rectangle shared by drawing and hit testing; contains includes both edges, so Rect(10,
     * 10, 20, 20) matches x = 30 as well as x = 10.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.w && mouseY >= this.y && mouseY <= this.y + this.h;
        }

        int right() {
            return this.x + this.w;
        }
    }
}
