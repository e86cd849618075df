/*
 * Holds a name and a boolean flag as package-visible fields.
 */
package com.quamezo.noqueue.Fragment;

class ChemistDto {

    String Name;
    Boolean Default;
}
