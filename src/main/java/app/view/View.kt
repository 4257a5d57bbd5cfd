package app.view

/** Adds items to menus. */
interface MenuContributor

/** Builds window insets, before SDK 29. */
open class InsetsBuilderBase

/** Builds window insets on SDK 29. */
open class InsetsBuilderApi29 : InsetsBuilderBase()

/** Builds window insets from SDK 30 on. */
class InsetsBuilderApi30 : InsetsBuilderApi29()
