/*
 * Builds the emulator's File and System menu bar on a table that fills its parent, reading the
 * screen's NES power and cartridge state and its display flags to pick each item's label and
 * enabled state. Labels and disabled flags are fixed when the items are created, so actions that
 * change what they should show finish with reloadMenu. Most actions call straight into the screen.
 * Opening a ROM goes through a VisUI FileChooser whose selection stops the running cartridge, then
 * loads and starts the chosen file.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.file.FileChooser;
import com.kotcrab.vis.ui.widget.file.FileTypeFilter;
import com.kotcrab.vis.ui.widget.file.StreamingFileChooserListener;

public class NESMenuBar extends Table {
    /**
     * Shared screen whose nes, tv, display flags and ui_stage the menu actions read and drive.
     */
    NESScreen screen;

    public NESMenuBar(NESScreen screen) {
        this.screen = screen;
        MenuBar menu_bar = new MenuBar();

        menu_bar.addMenu(setupFileMenu());
        menu_bar.addMenu(setupSystemMenu());

        // The first row holds the bar, stretched across the top edge.
        add(menu_bar.getTable()).expandX().fillX().top().left().row();
        // An empty cell that expands to take the remaining height, which keeps the bar pinned to
        // the top.
        add().expand().fill().bottom().row();
        setFillParent(true);
    }

    private Menu setupFileMenu() {
        Menu menu = new Menu("File");

        menu.addItem(new MenuItem("Open ROM", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openFileChooser();
            }
        }));

        final MenuItem close = new MenuItem("Close ROM", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // After stopping, reloading turns Close, Save State and Load State disabled,
                // provided the NES then reports it is not powered.
                screen.stopCartridge();
                reloadMenu();
            }
        });
        // Closing only makes sense while the NES is powered.
        close.setDisabled(!screen.nes.isPowered());
        menu.addItem(close);
        menu.addSeparator();

        MenuItem ss = new MenuItem("Save State");
        // Slot submenus (10 each) are attached only while powered; otherwise the item is disabled
        // and has no submenu.
        if (screen.nes.isPowered())
            ss.setSubMenu(createSaveStateMenu(10, true));
        else
            ss.setDisabled(true);
        menu.addItem(ss);

        MenuItem ls = new MenuItem("Load State");
        if (screen.nes.isPowered())
            ls.setSubMenu(createSaveStateMenu(10, false));
        else
            ls.setDisabled(true);
        menu.addItem(ls);
        menu.addSeparator();
        MenuItem exit = new MenuItem("Exit", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                screen.quit();
            }
        });

        menu.addItem(exit);
        return menu;
    }

    private Menu setupSystemMenu() {
        Menu menu = new Menu("System");

        MenuItem input = new MenuItem("Input");
        PopupMenu input_sub = new PopupMenu();
        input_sub.addItem(new MenuItem("Remap Controller #1", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                screen.startRemap();
            }
        }));
        input.setSubMenu(input_sub);
        menu.addItem(input);

        MenuItem video = new MenuItem("Video");
        video.setSubMenu(createVideoMenu());
        menu.addItem(video);

        menu.addSeparator();
        // The label names what a click will do: "Power Off" while powered, "Power On" otherwise.
        MenuItem power = new MenuItem("Power " + (screen.nes.isPowered() ? "Off" : "On"), new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Powering off clears the TV output and reloads the menu so this label flips;
                // powering on instead closes the settings menu to return to the game.
                if (screen.nes.isPowered()) {
                    screen.nes.powerOn(false);
                    screen.tv.clear();
                    reloadMenu();
                } else {
                    screen.nes.powerOn(true);
                    screen.closeSettingsMenu();
                }
            }
        });
        // Power can only be toggled once a cartridge is loaded.
        power.setDisabled(!screen.nes.hasCartridge());
        menu.addItem(power);

        MenuItem reset = new MenuItem("Reset", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                screen.nes.reset();
                screen.closeSettingsMenu();
            }
        });
        // Reset is offered only while powered.
        reset.setDisabled(!screen.nes.isPowered());
        menu.addItem(reset);

        return menu;
    }

    private PopupMenu createVideoMenu() {
        PopupMenu menu = new PopupMenu();
        // The label is inverted against the flag: lcd true reads "Enable NTSC", so lcd true means
        // NTSC output is off.
        menu.addItem(new MenuItem((screen.lcd ? "Enable" : "Disable") + " NTSC", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                screen.toggleScreen();
                reloadMenu();
            }
        }).setShortcut("Q"));

        // Here the flag matches the label: linear true reads "Disable Linear Filtering".
        menu.addItem(new MenuItem((screen.linear ? "Disable" : "Enable") + " Linear Filtering", new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                screen.toggleFilter();
                reloadMenu();
            }
        }).setShortcut("W"));

        // Scanlines count as enabled whenever screen.scanlines is non-null.
        menu.addItem(new MenuItem((screen.scanlines != null ? "Disable" : "Enable") + " Scanlines",
                new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        screen.toggleScanlines();
                        reloadMenu();
                    }
                }).setShortcut("S"));
        return menu;
    }

    /**
     * Creates num items labelled from zero. For example, num 10 gives "State 0" through "State 9",
     * and each item passes its own index and the shared save flag to handleSaveState.
     */
    private PopupMenu createSaveStateMenu(int num, final boolean save) {
        PopupMenu menu = new PopupMenu();

        for (int i = 0; i < num; i++) {
            // A final copy of the loop index lets each anonymous listener capture its own slot
            // number.
            final int sn = i;
            MenuItem item = new MenuItem(String.format("State %1$d", i),
                    new ChangeListener() {
                        @Override
                        public void changed(ChangeEvent event, Actor actor) {
                            handleSaveState(sn, save);
                        }
                    });
            menu.addItem(item);
        }
        return menu;
    }

    private void handleSaveState(final int num, final boolean save) {
        // save true writes the slot's state file and false reads it back. The settings menu closes
        // either way.
        if (save)
            screen.saveStateFile(num);
        else
            screen.loadStateFile(num);
        screen.closeSettingsMenu();
    }

    private void openFileChooser() {
        // These are static settings, so they are set before constructing the chooser and apply to
        // every FileChooser.
        FileChooser.setDefaultPrefsName("com.dalvelor.any-yes");
        FileChooser.setSaveLastDirectory(true);

        FileChooser chooser = new FileChooser(FileChooser.Mode.OPEN);
        chooser.setSelectionMode(FileChooser.SelectionMode.FILES);
        chooser.setFavoriteFolderButtonVisible(true);

        FileChooser.IconProvider iconProvider = new FileChooser.DefaultFileIconProvider(chooser);
        chooser.setIconProvider(iconProvider);
        // On selection the current cartridge is stopped before the new file is loaded and started,
        // then the settings menu is toggled away.
        chooser.setListener(new StreamingFileChooserListener() {
            @Override
            public void selected (FileHandle file) {
                screen.stopCartridge();
                screen.loadCartridge(file, false);
                screen.startCartridge();
                screen.toggleSettingsMenu();
            }
        });
        FileTypeFilter typeFilter = new FileTypeFilter(true);
        // A single rule that accepts the .nes and .zip extensions under one description.
        typeFilter.addRule("NES ROM (*.nes, *.zip)", "nes", "zip");
        chooser.setFileTypeFilter(typeFilter);

        // fadeIn returns the chooser, which is added to the UI stage and then stretched to fill
        // it.
        screen.ui_stage.addActor(chooser.fadeIn());
        chooser.setFillParent(true);
    }

    // Rebuilds the menu so item labels and enabled states match the current screen state
    private void reloadMenu() {
        screen.closeSettingsMenu();
        screen.openSettingsMenu();
    }
}
