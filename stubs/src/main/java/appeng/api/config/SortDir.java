// Stand-in for AE2: terminal sort direction.
package appeng.api.config;

public enum SortDir { ASCENDING, DESCENDING }
