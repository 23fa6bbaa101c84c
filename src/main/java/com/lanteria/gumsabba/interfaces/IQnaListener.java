/*
 * Callback asking the listener to delete the question identified by questionIdx.
 */
package com.lanteria.gumsabba.interfaces;

public interface IQnaListener {
        public void onSelectedDelete(String questionIdx);
}
