/*
 * Holds the four text fields one chemist row shows in ChemistActivity.
 */
package com.quamezo.noqueue;

class ChemistDto {
    String Name,Type,Reffered,Address;
}
