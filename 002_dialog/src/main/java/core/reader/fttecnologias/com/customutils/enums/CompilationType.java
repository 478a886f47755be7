package core.reader.fttecnologias.com.customutils.enums;

/**
 * How the caller was built: DEBUG and RELEASE_FOR_DEVELOP skip the recurrent security checks.
 */
public enum CompilationType {
    DEBUG, RELEASE, RELEASE_FOR_DEVELOP
}
