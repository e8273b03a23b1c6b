/*
 * Asks the player to approve a download before it runs. request installs this screen on the client
 * thread and starts the supplied preparation; its result, a list of detail texts and a transfer
 * action, is applied back on the client thread only if the screen is still open and current. The
 * confirm button stays inactive until an Offer arrives. The transfer is cleared before it runs and
 * on either close path, so one offer can start it at most once. wrapLines turns the explanation
 * and details into lines that the render method draws from the scroll offset.
 */
package pl.elnelor.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class DownloadConsentScreen extends class_437 {
    private final class_437 parent;
    /**
     * Shows the preparing message until the preparation succeeds or fails.
     */
    private List<class_2561> details = List.of(
            class_2561.method_43471("elnelor.download.preparing"));
    private List<class_5481> lines = List.of();
    private Runnable transfer;
    /**
     * Kept so that closing can cancel a preparation still in progress.
     */
    private CompletableFuture<Offer> preparation;
    private class_4185 confirm;
    /**
     * Set by both close paths; late completion callbacks check it and leave a finished screen
     * alone.
     */
    private boolean closed;
    private int scroll;

    private DownloadConsentScreen(class_437 parent, class_2561 title) {
        super(title);
        this.parent = parent;
    }

    public static void request(
            class_2561 title, Supplier<CompletableFuture<Offer>> prepare) {
        var client = class_310.method_1551();
        // All field access stays on the client thread; the completion callback hops back through
        // execute the same way.
        client.execute(() -> {
            var screen = new DownloadConsentScreen(client.field_1755, title);
            client.method_1507(screen);
            try {
                // The screen is installed before preparation starts, so confirm already exists
                // when a queued callback enables it.
                screen.preparation = prepare.get();
                screen.preparation.whenComplete((offer, error) -> client.execute(() -> {
                    if (screen.closed || client.field_1755 != screen) {
                        return;
                    }
                    if (error != null) {
                        screen.details = List.of(class_2561.method_43471(
                                "elnelor.download.prepare_failed"));
                    } else {
                        screen.details = offer.details();
                        screen.transfer = offer.transfer();
                        screen.confirm.field_22763 = true;
                    }
                    screen.wrapLines();
                }));
            } catch (RuntimeException exception) {
                screen.details = List.of(class_2561.method_43471(
                        "elnelor.download.prepare_failed"));
                screen.wrapLines();
            }
        });
    }

    @Override
    protected void method_25426() {
        // Caps the panel at 540 pixels, else the width minus a 32-pixel margin; a 400-wide screen
        // gives 368 with left at 16.
        int panelWidth = Math.min(540, this.field_22789 - 32);
        int left = (this.field_22789 - panelWidth) / 2;
        this.confirm = method_37063(class_4185.method_46430(
                        class_2561.method_43471("elnelor.download.confirm"),
                        button -> {
                            // Ignores clicks after closing, before an offer arrives, or while
                            // another screen is current.
                            if (closed || transfer == null
                                    || field_22787.field_1755 != DownloadConsentScreen.this) {
                                return;
                            }
                            // The field is cleared before closing because method_25419 also nulls
                            // it; the saved copy runs once the parent is back.
                            Runnable approvedTransfer = transfer;
                            transfer = null;
                            method_25419();
                            approvedTransfer.run();
                        })
                .method_46434(left, this.field_22790 - 32, panelWidth / 2 - 4, 20)
                .method_46431());
        // Widgets are rebuilt here, so the enabled state is restored from whether an offer is
        // held.
        confirm.field_22763 = transfer != null;
        var cancel = method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"),
                        button -> method_25419())
                .method_46434(left + panelWidth / 2 + 4, this.field_22790 - 32, panelWidth / 2 - 4, 20)
                .method_46431());
        method_48265(cancel);
        wrapLines();
    }

    private void wrapLines() {
        var wrapped = new ArrayList<class_5481>();
        // Lines use the panel width minus 16, and a blank line follows the explanation and each
        // detail.
        int textWidth = Math.min(540, this.field_22789 - 32) - 16;
        wrapped.addAll(field_22793.method_1728(
                class_2561.method_43471("elnelor.download.explanation"), textWidth));
        wrapped.add(class_5481.field_26385);
        for (class_2561 detail : details) {
            wrapped.addAll(field_22793.method_1728(detail, textWidth));
            wrapped.add(class_5481.field_26385);
        }
        lines = List.copyOf(wrapped);
        // Keeps the offset in range when the line count or the screen size changes.
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    private int visibleLines() {
        // Leaves 94 pixels for the title and buttons at 12 pixels per line, never below 1; a
        // height of 240 gives 12 lines.
        return Math.max(1, (field_22790 - 94) / 12);
    }

    private int maxScroll() {
        return Math.max(0, lines.size() - visibleLines());
    }

    @Override
    public boolean method_25401(
            double mouseX, double mouseY, double horizontal, double vertical) {
        // Negative vertical input scrolls down three lines and positive scrolls up, and the event
        // is always consumed.
        scroll = Math.clamp(scroll + (vertical < 0 ? 3 : vertical > 0 ? -3 : 0), 0, maxScroll());
        return true;
    }

    @Override
    public void method_25419() {
        closed = true;
        transfer = null;
        if (preparation != null) {
            // Cancelling completes the future exceptionally, but the callback finds closed set and
            // does nothing.
            preparation.cancel(false);
        }
        // Returns to whatever screen was current when request ran.
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        // Marks the screen finished without switching screens, so later callbacks and clicks are
        // ignored.
        closed = true;
        transfer = null;
    }

    @Override
    public void method_25394(
            class_332 graphics, int mouseX, int mouseY, float delta) {
        UiTheme theme = UiTheme.current();
        int panelWidth = Math.min(540, field_22789 - 32);
        int left = (field_22789 - panelWidth) / 2;
        graphics.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        graphics.method_25294(left - 8, 8, left + panelWidth + 8, field_22790 - 8, theme.panel());
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 18, theme.text());
        // Draws from the scroll offset and stops at the visible count or at the last line.
        for (int i = 0; i < visibleLines() && i + scroll < lines.size(); i++) {
            graphics.method_35720(field_22793, lines.get(i + scroll), left + 4, 40 + i * 12, theme.text());
        }
        if (maxScroll() > 0) {
            // Shows the first visible line, counted from 1, out of the total line count.
            graphics.method_27534(field_22793,
                    class_2561.method_43469(
                            "elnelor.download.scroll", scroll + 1, lines.size()),
                    field_22789 / 2, field_22790 - 48, theme.mutedText());
        }
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    public record Offer(List<class_2561> details, Runnable transfer) {
        public Offer {
            // Copies the caller's list, so later changes to it do not reach the screen.
            details = List.copyOf(details);
        }
    }
}
