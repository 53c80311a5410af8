// Stand-in (stubs/) for Minecraft's book editing screen.
package net.minecraft.client.gui.screens.inventory;

public class BookEditScreen {
}
