package com.allatia.shanqi.ui.mvp.mvpbase;

/**
 * Base class of the MVP data sources (BikeDataRepository).
 */
public class MvpMarker {
}
