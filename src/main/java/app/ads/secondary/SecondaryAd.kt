/*
 * An empty ad class; the ad-caching test loads one with type 27.
 */
package app.ads.secondary

class SecondaryAd
