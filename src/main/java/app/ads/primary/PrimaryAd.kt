/*
 * An empty ad class; the ad-caching test loads one with type 26.
 */
package app.ads.primary

class PrimaryAd
