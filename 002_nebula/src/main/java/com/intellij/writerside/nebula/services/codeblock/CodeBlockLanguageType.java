/*
 * Maps the language name written on a code block to a fixed set of enum constants, each holding a
 * display name, a frontend highlighter key, an optional platform language id and an optional
 * diagram format. Lookup goes by display name alone: forAttributeValue trims the input and
 * compares it, ignoring case, against the constants in declaration order. findPlatformLanguage
 * builds on that lookup to reach an IntelliJ Language, preferring the constant's stored id and
 * otherwise searching registered languages by id. mayBeProblemFor wraps the same lookup for the
 * compiler, turning an unknown name into an error bound to the tag element. Every field is final,
 * so the constants carry no mutable state.
 */
package com.intellij.writerside.nebula.services.codeblock;

import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.rendering.DiagramFormat;

import java.util.Locale;

import nebula.core.compiler.ProblemId;
import nebula.core.compiler.RuntimeProblem;
import nebula.core.model.ModelTagElement;
import nebula.core.problems.MayBeProblem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Languages supported in `<code-block>`, with their frontend highlighter key and optional platform language id.
 */
@NonNls
public enum CodeBlockLanguageType {

  /**
   * Each constant lists its display name (the text users write, matched ignoring case), then the
   * frontend highlighter key, then optionally the platform language id. Many constants are
   * aliases: different display names share one highlighter key and platform id, so "JS" and
   * "JavaScript" highlight the same way.
   */
  ACTIONSCRIPT("Actionscript", "actionscript", "ECMAScript 6"), ABAP("ABAP", "abap"), ABNF("ABNF", "abnf"), ADA("Ada", "ada"),
  AGDA("Agda", "agda"), AL("AL", "al"),
  ANTLR("ANTLR", "antlr4"), APACHE("Apache", "apacheconf", "ApacheConfig"), APEX("Apex", "apex"), APL("APL", "apl"),
  /**
   * ARDUINO and INO both map to the "arduino" highlighter and have no platform id, so they behave
   * identically apart from the name that selects them.
   */
  APPLESCRIPT("AppleScript", "applescript"), AQL("AQL", "aql"), ARDUINO("Arduino", "arduino"), INO("Ino", "arduino"),
  ARFF("ARFF", "arff"), ARMASM("ARMASM", "armasm"), ARTURO("Arturo", "arturo"), ASCIIDOC("AsciiDoc", "asciidoc"),
  ASM6502("ASM6502", "asm6502"), ASMATMEL("ASMAtmel", "asmatmel"), ASPNET_CS("ASP.NET (C#)", "aspnet"),
  ASPNET_VB("ASP.NET (VB)", "aspnet"), AUTOHOTKEY("AutoHotkey", "autohotkey"), AUTOIT("AutoIt", "autoit"),
  AVISYNTH("AviSynth", "avisynth"), AVDL("AVDL", "avdl"), AWK("AWK", "awk"), GAWK("GAWK",
                                                                                   "awk"), BASH("Bash", "bash", "Shell Script"),
  BASIC("VB", "basic"), BATCH("Batch", "batch", "Batch"), BBCODE("BBCode", "bbcode"), BBJ("BBj", "bbj"),
  BICEP("Bicep", "bicep"), BIRB("Birb", "birb"), BISON("Bison", "bison"), BNF("BNF", "rbnf"), BQN("BQN", "bqn"),
  BRAINFUCK("Brainfuck", "brainfuck"), BRIGHTSCRIPT("BrightScript", "brightscript"), BRO("BroCode", "bro"),
  BSL("BSL", "bsl"), C("C", "c"), CFSCRIPT("CFScript", "cfscript"), CHAISCRIPT("ChaiScript", "chaiscript"),
  CIL("CIL", "cil"), CILKC("Cilk/C", "cilkc"), CILKCPP("Cilk/C++", "cilkcpp"), CLIKE("C-like", "clike"),
  CLOJURE("Clojure", "clojure"), CMAKE("CMake", "cmake"), COBOL("COBOL", "cobol"),
  COFFEESCRIPT("CoffeeScript", "coffeescript", "CoffeeScript"), CONCURNAS("Concurnas", "concurnas"),
  /**
   * CONSOLE reuses the bash highlighter and the "Shell Script" platform id, the same pair that
   * BASH, SHELL and SH declare.
   */
  COOKLANG("Cooklang", "cooklang"), COQ("Coq", "coq"), CONSOLE("Console", "bash", "Shell Script"),
  /**
   * Both "CPP" and "C++" are accepted as attribute values; forAttributeValue compares display
   * names only, so "cpp" selects CPP and "c++" selects CPLUSPLUS, and both yield the same key and
   * platform id.
   */
  CPP("CPP", "cpp", "C++"), CPLUSPLUS("C++", "cpp", "C++"), CRYSTAL("Crystal", "crystal"), CSHARP("C#",
                                                                                                   "csharp",
                                                                                                   "C#"), CSP("CSP", "csp"),
  CSS("CSS", "css", "CSS"), CSV("CSV", "csv"), CUE("CUE", "cue"), CYPHER("Cypher", "cypher"), CURL("cURL", "http"), D("D", "d"),
  /**
   * D2 is one of only four constants built with a DiagramFormat, the others being MERMAID,
   * PLANTUML and TEX, so these four are the only ones for which isDiagramLanguage returns true.
   */
  D2("D2", "d2", "d2", DiagramFormat.D2.INSTANCE),
  DART("Dart", "dart", "Dart"), DATAWEAVE("DataWeave", "dataweave"), DAX("DAX", "dax"), DHALL("Dhall", "dhall"),
  DIFF("Diff", "diff"), DJANGO("Django", "django"), DNS("DNS-zone-file", "dns-zone-file"),
  DOCKERFILE("Docker", "dockerfile", "Dockerfile"), DOT("DOT(Graphviz)", "dot"), DTD("DTD", "markup", "DTD"), EBNF("EBNF",
                                                                                                                    "ebnf"),
  EDITORCONFIG("EditorConfig", "editorconfig", "EditorConfig"), EIFFEL("Eiffel", "eiffel"), EJS("EJS", "ejs", "EJS"),
  ELIXIR("Elixir", "elixir"), ELM("Elm", "elm"), ERB("ERB", "erb", "ERB"), ERLANG("Erlang", "erlang"), ETLUA("ETLua", "etlua"),
  EXCEL_FORMULA("ExcelFormula", "excel-formula"), FACTOR("Factor", "factor"), FALSELANG("false", "false"),
  FIRESTORE("Firestore-security-rules", "firestore-security-rules"), FLOW("FLOW", "flow", "Flow JS"),
  FORTRAN("Fortran", "fortran"), FREEMARKER("Freemarker", "ftl", "FTL"),
  FSHARP("F#", "fsharp", "F#"), FTL("FTL", "ftl", "FTL"), GAP("GAP", "gap"), GCODE("G-code", "gcode"),
  GDSCRIPT("GDScript", "gdscript"), GEDCOM("GEDCOM", "gedcom"), GENERIC("Generic", "shell"), GETTEXT("gettext", "gettext"),
  GHERKIN("Gherkin", "gherkin", "Gherkin"), GIT("Git", "git"), GLSL("GLSL", "glsl"), GML("GML", "gml"), GN("GN", "gn"),
  GO("Go", "go", "Go"), GO_MODULE("GoModule", "go-module", "Go"), GRADLE("Gradle", "gradle", "Declarative"),
  GRAPHQL("GraphQL", "graphql"), GROOVY("Groovy", "groovy", "Groovy"), HAML("HAML", "haml", "Haml"),
  HANDLEBARS("Handlebars", "handlebars", "Handlebars"), HASKELL("Haskell", "haskell"), HAXE("Haxe", "haxe"),
  HCL("HCL", "hcl", "HCL"), HLSL("HLSL", "hlsl"), HOON("Hoon", "hoon"), HPKP("HPKP", "hpkp"), HSTS("HSTS", "hsts"),
  HTML("HTML", "markup", "HTML"), HTTP_REQUEST("HTTP", "http", "HTTP Request"),
  HTTP_REQUEST_FULL("http request", "http", "HTTP Request"), ICHIGOJAM("IchigoJam", "ichigojam"), ICON("Icon", "icon"),
  ICU("ICUMessageFormat", "icu-message-format"), IDRIS("Idris", "idris"), IECST("IECST", "iecst"),
  IGNORE("ignore", "ignore", "IgnoreLang"), GITIGNORE("gitignore", "gitignore", "GitIgnore"),
  NPMIGNORE("npmignore", "npmignore", "IgnoreLang"), HGIGNORE("hgignore", "hgignore",
                                                              "HgIgnore"), INFORM7("Inform7", "inform7"), INI("Ini",
                                                                                                              "ini"),
  IO("Io", "io"), J("J", "j"), JAVA("Java", "java", "JAVA"), JAVADOC("Javadoc", "javadoc",
                                                                      "JAVA"), JAVA_STACKTRACE("JavaStacktrace", "javastacktrace"),
  JAVASCRIPT("JavaScript", "javascript", "JavaScript"), JS("JS", "javascript", "JavaScript"), JEXL("Jexl", "jexl",
                                                                                                    "RegExp"),
  JOLIE("Jolie", "jolie"), JQ("jq", "jq"), JSDOC("JSDoc", "jsdoc", "JavaScript"), JSON("JSON", "json", "JSON"),
  JSON5("JSON5", "json5", "JSON5"), JSONP("JSONP", "jsonp", "JSON"), JSP("JSP", "markup", "JSP"),
  JSSTACKTRACE("JSStacktrace", "jsstacktrace"),
  JSX("JSX", "jsx", "ECMAScript 6"), JULIA("Julia", "julia"), KEEPALIVED("Keepalived", "keepalived"),
  KEYMAN("Keyman", "keyman"), KOTLIN("Kotlin", "kotlin", "kotlin"), KUMIR("Kumir", "kumir"), KUSTO("Kusto", "kusto"),
  LATEX("Latex", "latex"), LATTE("Latte", "latte"), LESS("Less", "less", "LESS"), LILYPOND("Lilypond", "lilypond"),
  LINKER_SCRIPT("Linker-script", "linker-script", "LinkerScript"), LIQUID("Liquid", "liquid", "Liquid"),
  LISP("Lisp", "lisp"), LIVESCRIPT("Livescript", "livescript"), LLVM("LLVM", "llvm"), LOG("Log", "log", "LOG"),
  LOLCODE("Lolcode", "lolcode"), LUA("Lua", "lua"), MAGMA("Magma", "magma"), MAKE("Make", "makefile",
                                                                                  "Makefile"), MARKDOWN("Markdown", "markdown",
                                                                                                        "Markdown"),
  MD("MD", "markdown", "Markdown"), MARKUP("Markup", "markup", "HTML"),
  MARKUP_TEMPLATING("Markup-Templating", "markup-templating"), MATA("Mata", "mata"),
  MERMAID("Mermaid", "mermaid", "mermaid", DiagramFormat.Mermaid.INSTANCE), METAFONT("Metafont", "metafont"),
  MIZAR("Mizar", "mizar"), MONGODB("MongoDB", "mongodb", "MongoDB"), MONKEY("Monkey",
                                                                            "monkey"), MOONSCRIPT("Moonscript", "moonscript"),
  MPS("MPS", "java", "JAVA"), N1QL("N1QL", "n1ql", "SQL"), N4JS("N4JS", "n4js", "JavaScript"),
  NAND2TETRIS_HDL("Nand2Tetris-HDL", "nand2tetris-hdl"), NANISCRIPT("NaniScript", "naniscript"), NASM("NASM", "nasm"),
  NEON("Neon", "neon"), NEVOD("Nevod", "nevod"), NGINX("NGINX", "nginx"), NIM("Nim", "nim"), NIX("Nix", "nix"),
  /**
   * NONE and PLAINTEXT share the "none" highlighter, but only PLAINTEXT and TEXT also carry the
   * "TEXT" platform id, so findPlatformLanguage treats them differently.
   */
  NONE("None", "none"), NSIS("NSIS", "nsis"), OBJC("ObjC", "objectivec"), OCAML("OCaml", "ocaml"), ODIN("Odin", "odin"),
  OPENCL("OpenCL", "opencl"), OPENQASM("OpenQASM", "openqasm"), OZ("Oz", "oz"),
  PARI_GP("PARI/GP", "parigp"), PARSER("Parser", "parser"), PASCAL("Pascal", "pascal"),
  PASCALIGO("PascaLigo", "pascaligo"), PC_AXIS("PC-Axis", "pcaxis"), PEOPLECODE("PeopleCode", "peoplecode"),
  PERL("Perl", "perl"), PHP("PHP", "php", "PHP"), PHPDOC("PHPDoc", "phpdoc", "PHP"),
  PLAINTEXT("Plain Text", "none", "TEXT"), PLANTUML("PlantUML", "plantuml", "plantuml",
                                                     DiagramFormat.PlantUML.INSTANCE),
  PLSQL("PLSQL", "plsql", "Oracle"), POWER_QUERY("PowerQuery", "powerquery"), POWERSHELL("PowerShell",
                                                                                          "powershell", "PowerShell"),
  PROCESSING("Processing", "processing"), PROLOG("Prolog", "prolog"), PROMQL("PromQL", "promql"),
  PROPERTIES("Properties", "properties", "Properties"), PROTOBUF("Protobuf", "protobuf", "protobuf"), PSL("PSL", "psl"),
  PUG("Pug", "pug"), PUPPET("Puppet", "puppet", "Puppet"), PURE("Pure", "pure"), PUREBASIC("PureBasic", "purebasic"),
  PURESCRIPT("PureScript", "purescript"), PYCONSOLE("PyConsole", "python"), PYTHON("Python", "python",
                                                                                   "Python"), PY("Py", "python", "Python"),
  /**
   * The display name of QML has no surrounding whitespace, so the trimmed attribute value
   * forAttributeValue compares can match this constant.
   */
  Q("Q", "q"), QML("QML", "qml", "QmlLang"), QORE("Qore", "qore"), QSHARP("QSharp", "qsharp"), R("R", "r"), RACKET("Racket",
                                                                                                                      "racket"),
  RAZOR("Razor", "markup"), REASON("Reason", "reason"), REGEX("Regex", "regex", "RegExp"), REGO("Rego", "rego"),
  RENPY("Renpy", "renpy"), RESCRIPT("ReScript", "rescript"), REST("REST", "rest", "ReST"), RIP("RIP", "rip"),
  ROBOCONF("Roboconf", "roboconf"), ROBOTFRAMEWORK("RobotFramework", "robotframework"), RUBY("Ruby", "ruby", "ruby"),
  RB("RB", "ruby", "ruby"), RUST("Rust", "rust"), SAS("SAS", "sas"), SASS("Sass", "sass", "SASS"), SCHEME("Scheme",
                                                                                                           "scheme"),
  SCALA("Scala", "scala", "Scala"), SCSS("SCSS", "scss", "SCSS"), SHELL("Shell", "bash",
                                                                         "Shell Script"), SH("SH", "bash", "Shell Script"),
  SHELL_SESSION("Shell-Session", "shell-session"), SMALI("Smali", "smali", "Smali"), SMALLTALK("Smalltalk", "smalltalk"),
  SMARTY("Smarty", "smarty", "Smarty"), SML("SML", "sml"),
  SOLIDITY("Solidity", "solidity"), SOLUTION_FILE_VS("Solution", "solution-file"), SOY("Soy", "soy"), SPARQL("SPARQL", "sparql"),
  SPLUNK_SPL("Splunk-SPL", "splunk-spl"), SQF("SQF", "sqf"), SQL("SQL", "sql", "SQL"), SQUIRREL("Squirrel", "squirrel"),
  STAN("Stan", "stan"), STATA("Stata", "stata"), STYLUS("Stylus", "stylus", "Stylus"), SUPERCOLLIDER("SuperCollider",
                                                                                                       "supercollider"),
  SWIFT("Swift", "swift", "Swift"), SYSTEMD("Systemd", "systemd"), T4_CS("T4-CSharp", "t4-cs", "T4"),
  T4_VB("T4-VisualBasic", "t4-vb"), T4_TEMPLATING("T4-Templating", "t4-templating"), TAP("TAP", "tap"), TCL("Tcl", "tcl"),
  TEXTILE("Textile", "textile"), TOML("TOML", "toml", "TOML"), TREMOR("Tremor", "tremor"), TSX("TSX", "tsx"),
  TT2("TT2", "tt2"),
  /**
   * TeX carries the LaTexBlock diagram format, so a block in this language counts as a diagram
   * language, not only as highlighted source.
   */
  TWIG("Twig", "twig", "Twig"), TYPOSCRIPT("TypoScript", "typoscript"), TEX("TeX", "tex", "tex", DiagramFormat.LaTexBlock.INSTANCE),
  TEXT("Text", "none", "TEXT"), TURTLE("Turtle",
                                       "turtle"), TYPESCRIPT("TypeScript", "ts", "TypeScript"), TS("TS", "ts", "TypeScript"),
  TYPESCRIPTJSX("TypeScriptJSX", "ts", "TypeScript JSX"), UNREALSCRIPT("UnrealScript", "unrealscript"),
  UORAZOR("UORazor", "uorazor"), URI("URI", "uri"), V("V", "v"), VALA("Vala", "vala"), VBNET("VB.NET", "vbnet"),
  VELOCITY("Velocity", "velocity", "VTL"), VERILOG("Verilog", "verilog"), VHDL("VHDL", "vhdl"), VIM("Vim",
                                                                                                      "vim"),
  VISUAL_BASIC("VisualBasic", "visual-basic"), WARPSCRIPT("WarpScript", "warpscript"), WASM("Wasm", "wasm"),
  WEB_IDL("WebIDL", "web-idl"), WGSL("WGSL", "wgsl"), WIKI("Wiki", "wiki"), WOLFRAM("Wolfram", "wolfram"), WREN("Wren",
                                                                                                                "wren"),
  XEORA("Xeora", "xeora"), XOJO("Xojo", "xojo"), XQUERY("XQuery", "xquery"), XML("XML", "markup", "XML"), XSD("XSD", "markup",
                                                                                                              "XML"),
  /**
   * Declaration order matters for lookup: if two display names were ever equal ignoring case,
   * forAttributeValue would return the one declared first.
   */
  XSL("XSL", "markup", "XML"), YAML("yaml", "yaml", "yaml"), YANG("YANG", "yang"), ZIG("Zig", "zig");

  /**
   * Diagram format rendered for this language, or null if the language is not a diagram language.
   */
  @Nullable private final DiagramFormat diagramFormat;

  /**
   * Display name is the only field forAttributeValue compares against, so renaming it changes
   * which attribute values are accepted.
   */
  @NotNull private final String displayName;
  /**
   * Highlighter key is not unique across constants; for example HTML, XML, XSD, XSL, DTD, JSP,
   * MARKUP and RAZOR all use "markup".
   */
  @NotNull private final String frontendHighlighter;
  /**
   * Null for every constant declared with two arguments; findPlatformLanguage then falls back to
   * searching registered languages by name.
   */
  @Nullable private final String platformLanguageId;


  /**
   * Every other constructor chains into this one, so it is the single place where all four fields
   * are assigned.
   */
  CodeBlockLanguageType(@NotNull String displayName, @NotNull @NonNls String frontendHighlighter,
                        @Nullable String platformLanguageId, @Nullable DiagramFormat diagramFormat) {
    this.diagramFormat = diagramFormat;
    this.displayName = displayName;
    this.frontendHighlighter = frontendHighlighter;
    this.platformLanguageId = platformLanguageId;
  }


  /**
   * Used by constants that name a platform language but render no diagram.
   */
  CodeBlockLanguageType(@NotNull String displayName, @NotNull @NonNls String frontendHighlighter, @Nullable String platformLanguageId) {
    this(displayName, frontendHighlighter, platformLanguageId, null);
  }

  /**
   * Used by constants that only need highlighting by the frontend, leaving both the platform id
   * and the diagram format null.
   */
  CodeBlockLanguageType(@NotNull String displayName, @NotNull String frontendHighlighter) {
    this(displayName, frontendHighlighter, null, null);
  }

  @Nullable
  public DiagramFormat getDiagramFormat() {
    return diagramFormat;
  }

  @NotNull
  public String getDisplayName() {
    return displayName;
  }

  @NotNull
  public String getFrontendHighlighter() {
    return frontendHighlighter;
  }

  /**
   * Id of the platform {@link Language} used for highlighting, or null if there is none.
   */
  @Nullable
  public String getPlatformLanguageId() {
    return platformLanguageId;
  }

  /**
   * True exactly when the constant was built with a DiagramFormat; with the constants declared
   * here that is D2, MERMAID, PLANTUML and TEX.
   */
  public boolean isDiagramLanguage() {
    return diagramFormat != null;
  }

  /**
   * Finds the type whose display name matches the given value, ignoring case and surrounding whitespace.
   */
  @Nullable
  public static CodeBlockLanguageType forAttributeValue(@NotNull String language) {
    // Trimming first and then nullizing with the blank check turns empty or whitespace-only input
    // into null, so for example "  kotlin " becomes "kotlin" while "   " becomes null.
    final String safeName = StringUtil.nullize(language.trim(), true);
    // A blank value matches no constant, so it returns null here without scanning the values.
    if (safeName == null) return null;

    // Scans values() in declaration order and returns the first display name equal ignoring case;
    // "KOTLIN" finds KOTLIN, whereas "kt" finds nothing because no display name is "kt".
    return ContainerUtil.find(values(), type -> type.getDisplayName().equalsIgnoreCase(safeName));
  }

  /**
   * Resolves the platform language through {@link #getPlatformLanguageId()} of a known type; otherwise falls back to a
   * registered language whose id matches the name, ignoring case.
   */
  @Nullable
  public static Language findPlatformLanguage(@Nullable String languageName) {
    // A null name short-circuits, so both the enum lookup and the registry scan below can assume a
    // non-null string.
    if (languageName == null) return null;

    // Enum lookup comes first so that aliases such as "SH" or "Console" resolve through their
    // stored platform id rather than through a registry id that may not exist.
    CodeBlockLanguageType type = forAttributeValue(languageName);

    if (type != null) {
      final String internal = type.getPlatformLanguageId();
      // A known type with a stored id returns whatever findLanguageByID gives, even null, without
      // trying the registry scan below; for example "Python" resolves through the id "Python".
      if (internal != null) {
        return Language.findLanguageByID(internal);
      }
    }
    // Reached when the name matches no constant or matches one without a platform id, such as
    // "Rust"; the name as given is lowercased with Locale.ROOT, as is each registered id, so the
    // comparison does not depend on the default locale.
    return ContainerUtil.find(Language.getRegisteredLanguages(), v -> v.getID().toLowerCase(Locale.ROOT).equals(languageName.toLowerCase(
        Locale.ROOT)));
  }

  /**
   * @return the matching type, or a CDE016 problem if the language is unknown
   */
  @NotNull
  public static MayBeProblem<CodeBlockLanguageType> mayBeProblemFor(@NotNull ModelTagElement context, @NotNull String language) {
    // Unknown or blank names give a null result here, and that null is the only case that becomes
    // a problem.
    CodeBlockLanguageType result = forAttributeValue(language);
    // The problem is built from the CDE016 template with the tag element as context and the
    // trimmed language as the argument, so surrounding whitespace in the attribute does not show
    // up in the message.
    return result == null ? MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.CodeBlock.CDE016, context, language.trim()))
                          : MayBeProblem.result(result);
  }

}
