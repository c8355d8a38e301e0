// Stand-in for the market inventory (part of the billing stand-in, see BillingHelper): nothing is owned.
package com.mivanix.tickets.billing;

public class Inventory {
}
