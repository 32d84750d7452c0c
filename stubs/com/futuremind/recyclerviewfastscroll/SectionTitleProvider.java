package com.futuremind.recyclerviewfastscroll;

/**
 * Stand-in for the recyclerview fast-scroll library (no registry serves it): what an adapter
 * implements to give the bubble text for a row.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
