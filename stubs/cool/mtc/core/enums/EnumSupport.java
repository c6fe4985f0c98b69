package cool.mtc.core.enums;

/**
 * Stand-in for the maker's cool.mtc.core library, which can't be had: the interface the project's enums implement.
 */
public interface EnumSupport {
}
