package com.solrara.follower.insight.util;

/** Marks the pages that MainFragment opens over the home screen. */
public interface TabPage {
}
