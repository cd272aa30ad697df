// Stand-in for the license server's product table: the one product family this code names.
package com.jetbrains.licenseServer;

import java.util.UUID;

public class Products {
  public static final UUID IDEA = UUID.nameUUIDFromBytes("IDEA".getBytes());
}
