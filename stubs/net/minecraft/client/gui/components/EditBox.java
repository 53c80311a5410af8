// Stand-in (stubs/) for Minecraft's EditBox: a one-line text box; typed characters are appended while it is
// focused, backspace removes the last one.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }
    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public void setMaxLength(int length) { maxLength = length; }
    public void setTextColor(int color) { textColor = color; }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isFocused()) return false;
        // Appends at the end and accepts any character, unlike Minecraft, which inserts at the
        // cursor and drops characters not allowed in chat.
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != 259 || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }
}
