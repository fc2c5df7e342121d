package tooltip;

/**
 * Stand-in for the tooltip library's gravity (not served): where the bubble sits against its
 * anchor.
 */
public enum TooltipPosition {
	TOP, BOTTOM, CENTER
}
