// Stands in for the youyi view SDK's signature key names.
package com.youyi.yyviewsdklibrary;

public enum SignEnum { telvalix }
