// Stand-in for AE2: which stacks a terminal shows.
package appeng.api.config;

public enum ViewItems { ALL, STORED, CRAFTABLE }
