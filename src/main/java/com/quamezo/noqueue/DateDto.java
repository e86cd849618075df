/*
 * Plain holder of three string fields: Date, Link and Name.
 */
package com.quamezo.noqueue;

class DateDto {
    String  Date,Link,Name;
}
