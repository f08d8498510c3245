// Stand-in for the game: Minecraft's Click (intermediary class_11909): where, and which button. See README.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() { return button; }
}
