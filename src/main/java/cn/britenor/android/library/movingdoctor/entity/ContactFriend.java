/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package cn.britenor.android.library.movingdoctor.entity;

public class ContactFriend {
}
