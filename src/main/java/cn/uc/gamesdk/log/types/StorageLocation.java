/*
 * Two storage choices: internal storage or the SD card.
 */
package cn.uc.gamesdk.log.types;

/**
 * 存储类型
 * 
 */
public enum StorageLocation {
	INTERNAL, SDCARD,
}
