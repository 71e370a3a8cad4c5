// Stand-in for Minecraft's client: the selected language (the host plays in en_us).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() { return selected; }

    public void setSelected(String code) { selected = code; }
}
