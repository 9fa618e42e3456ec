/*
 * Stand-in for the host's JCE library (com.taf): the base of every tagged struct. A struct writes its fields
 * with JceOutputStream and reads them back with JceInputStream, tag by tag in ascending order.
 */
package com.taf;

public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream _os);

    public abstract void readFrom(JceInputStream _is);
}
