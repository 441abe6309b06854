package com.alsatix.salestool.util;

/**
 * Possíveis layout para visualização dos produtos na ficha do cliente
 * 
 */
public enum ProductViewLayout {

	/**
	 * Preferences reads back only GRID_VIEW and LIST_VIEW; others load as null.
	 */
	GRID_VIEW, LIST_VIEW, SIMULATION_VIEW, FLIP_VIEW;
}
