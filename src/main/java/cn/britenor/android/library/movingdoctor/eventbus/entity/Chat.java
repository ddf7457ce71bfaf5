/*
 * Empty class in the eventbus entity package; with no fields, an instance carries only its type.
 */
package cn.britenor.android.library.movingdoctor.eventbus.entity;

public class Chat {
}
