/*
 * Adds or completes annotations on the parameters of methods inside types marked with Repository,
 * at compile time. For each method, the translator first checks for a Query annotation. On query
 * methods, parameters without one get a Param annotation carrying the parameter name. On other
 * methods, parameters get a Where annotation whose column comes from
 * DBHelp.humpToUnderlineLowerCase of the parameter name, with condition BETWEEN for Tuple2
 * parameters or IN for collection and array parameters. A Where that already exists keeps its
 * arguments and only gains the missing column or IN condition. addParam and addWhere build the new
 * annotation nodes, and addWhere returns null when no Where applies.
 */
package shz.spring.ap;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

import shz.AccessibleHelp;
import shz.ast.BaseAnnotationProcessor;
import shz.jdbc.annotation.Repository;
import shz.jdbc.db.DBHelp;
import shz.tuple.Tuple2;

/**
 * 基于{@link BaseAnnotationProcessor}的Repository APT
 */
public final class RepositoryAnnotationProcessor extends BaseAnnotationProcessor {

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        if (roundEnv.errorRaised()) {
            messager.printMessage(Diagnostic.Kind.NOTE,
                    RepositoryAnnotationProcessor.class.getSimpleName() + ":errorRaised");
        } else if (roundEnv.processingOver()) {
            messager.printMessage(Diagnostic.Kind.NOTE,
                    RepositoryAnnotationProcessor.class.getSimpleName() + ":processingOver");
        } else {
            for (Element element : roundEnv.getElementsAnnotatedWith(Repository.class)) {
                javacTrees.getTree(element).accept(new TreeTranslator() {
                    @Override
                    public void visitMethodDef(JCTree.JCMethodDecl jcMethodDecl) {
                        // query decides, for every parameter of this method, whether Param or
                        // Where is the annotation to look for and add.
                        boolean query = false;
                        if (Objects.nonNull(jcMethodDecl.mods) && Objects.nonNull(jcMethodDecl.mods.annotations)) {
                            for (JCTree.JCAnnotation anno : jcMethodDecl.mods.annotations) {
                                if (Objects.nonNull(anno.annotationType)) {
                                    // The Query annotation is matched by the fully qualified
                                    // string form of its resolved type.
                                    if ("shz.jdbc.annotation.Query".equals(anno.annotationType.type.toString())) {
                                        // 参数需要@shz.jdbc.annotation.Param
                                        query = true;
                                        // One Query annotation is enough, so the search stops at
                                        // the first match.
                                        break;
                                    }
                                }
                            }
                        }

                        List<JCTree.JCVariableDecl> params = jcMethodDecl.params;
                        for (JCTree.JCVariableDecl param : params) {
                            // The type's string form may include generic arguments.
                            String type = param.vartype.type.toString();
                            int idx = type.indexOf('<');
                            if (idx != -1) {
                                // Cutting at the first '<' leaves a raw class name for forName, so
                                // "java.util.List<java.lang.Long>" becomes "java.util.List".
                                type = type.substring(0, idx);
                            }
                            // The checks on cls below treat an unresolved class as neither a
                            // collection, an array nor a Tuple2.
                            Class<?> cls = AccessibleHelp.forName(type);
                            // isIn is true for Collection subtypes and for arrays of reference
                            // types, since a String[] is assignable to Object[]. A primitive array
                            // such as int[] is not.
                            boolean isIn = cls != null &&
                                    (Collection.class.isAssignableFrom(cls) || Object[].class.isAssignableFrom(cls));

                            if (Objects.nonNull(param.mods)) {
                                // Parameters that already have annotations are searched below.
                                // Parameters with none are handled in the else branch further
                                // down.
                                if (Objects.nonNull(param.mods.annotations) && param.mods.annotations.length() != 0) {
                                    // 查找参数上已有的${query?Param:Where}
                                    JCTree.JCAnnotation at = null;
                                    // Only the annotation matching this method's mode counts. A
                                    // Where on a query method, or a Param on another method, is
                                    // ignored.
                                    for (JCTree.JCAnnotation anno : param.mods.annotations) {
                                        if (Objects.nonNull(anno.annotationType)) {
                                            String typeName = anno.annotationType.type.toString();
                                            if (query) {
                                                if ("shz.jdbc.annotation.Param".equals(typeName)) {
                                                    at = anno;
                                                    break;
                                                }
                                            } else {
                                                if ("shz.jdbc.annotation.Where".equals(typeName)) {
                                                    at = anno;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // With no matching annotation, a copy of the existing list
                                    // plus the new annotation replaces the parameter's list, so
                                    // earlier annotations are kept.
                                    if (at == null) {
                                        // 增加@${query?Param:Where}
                                        ListBuffer<JCTree.JCAnnotation> annotations = new ListBuffer<>();
                                        annotations.appendList(param.mods.annotations);
                                        if (query) {
                                            annotations.append(addParam(param));
                                        } else {
                                            // When addWhere returns null, nothing is appended and
                                            // the list is reassigned with the same entries.
                                            JCTree.JCAnnotation annotation = addWhere(param, cls, isIn);
                                            if (Objects.nonNull(annotation)) {
                                                annotations.append(annotation);
                                            }
                                        }
                                        param.mods.annotations = annotations.toList();
                                    } else {
                                        // An existing Param on a query method is left untouched.
                                        // Only an existing Where is completed.
                                        if (!query) {
                                            // 参数上已有${Where}
                                            if (Objects.nonNull(at.args) && at.args.length() != 0) {
                                                // 为Where补上缺少的column、condition字段
                                                boolean _column_exist = false, _condition_exist = false;
                                                // The column pattern requires a quoted string value,
                                                // while the condition pattern accepts a bare or
                                                // qualified name such as Condition.IN.
                                                Pattern _column_pattern = Pattern.compile("column\\s*=\\s*\"[\\w\\._]+\"");
                                                Pattern _condition_pattern = Pattern.compile("condition\\s*=\\s*[\\w\\._]+");
                                                // Arguments are scanned until both members have been
                                                // seen, and a member once found is not tested again.
                                                out:
                                                for (JCTree.JCExpression arg : at.args) {
                                                    String argText = arg.toString();
                                                    if (!_column_exist) {
                                                        _column_exist = _column_pattern.matcher(argText).find();
                                                    }
                                                    if (!_condition_exist) {
                                                        _condition_exist = _condition_pattern.matcher(argText).find();
                                                    }
                                                    if (_column_exist && _condition_exist) {
                                                        break out;
                                                    }
                                                }
                                                // The existing arguments come first, and missing
                                                // members are appended after them.
                                                ListBuffer<JCTree.JCExpression> args = new ListBuffer<>();
                                                args.appendList(at.args);
                                                // A missing column gets the parameter name converted
                                                // by humpToUnderlineLowerCase, the same derivation
                                                // addWhere uses.
                                                if (!_column_exist) {
                                                    args.append(treeMaker.Assign(
                                                            methodHelp.ident("column"),
                                                            treeMaker.Literal(DBHelp.humpToUnderlineLowerCase(param.name.toString()))));
                                                }
                                                if (!_condition_exist) {
                                                    // A missing condition is filled in only for
                                                    // collection and array parameters. Other types are
                                                    // left without a condition.
                                                    if (isIn) {
                                                        // 使用IN子句
                                                        args.append(treeMaker.Assign(
                                                                methodHelp.ident("condition"),
                                                                methodHelp.select("shz.jdbc.enums.Condition.IN")));
                                                    }
                                                }
                                                at.args = args.toList();
                                            } else {
                                                // 为无参数的@Where设置column(及condition)
                                                if (AccessibleHelp.isCommon(cls)) {
                                                    // A Where with no arguments on a common-type
                                                    // parameter gets only a column.
                                                    at.args = List.of(
                                                            treeMaker.Assign(
                                                                    methodHelp.ident("column"),
                                                                    treeMaker.Literal(
                                                                            DBHelp.humpToUnderlineLowerCase(param.name.toString()))));
                                                } else {
                                                    // For Tuple2, the arguments are taken from the
                                                    // annotation addWhere builds and the annotation
                                                    // itself is discarded. That path returns non-null
                                                    // whenever cls is not common and is a Tuple2.
                                                    if (cls != null && Tuple2.class.isAssignableFrom(cls)) {
                                                        // 使用BETWEEN子句
                                                        at.args = addWhere(param, cls, isIn).args;
                                                    } else if (isIn) {
                                                        // 使用IN子句
                                                        at.args = List.of(
                                                                treeMaker.Assign(
                                                                        methodHelp.ident("column"),
                                                                        treeMaker.Literal(
                                                                                DBHelp.humpToUnderlineLowerCase(param.name.toString()))),
                                                                treeMaker.Assign(
                                                                        methodHelp.ident("condition"),
                                                                        methodHelp.select("shz.jdbc.enums.Condition.IN")));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A parameter with an empty or null annotation list gets a
                                    // fresh one-element list.
                                    if (query) {
                                        // 增加@Param
                                        param.mods.annotations = List.of(addParam(param));
                                    } else {
                                        // 增加@Where
                                        JCTree.JCAnnotation annotation = addWhere(param, cls, isIn);
                                        // When addWhere returns null, the parameter's annotations
                                        // are left as they were.
                                        if (Objects.nonNull(annotation)) {
                                            param.mods.annotations = List.of(annotation);
                                        }
                                    }
                                }
                            }
                        }

                        // Calling super continues the translation into nested trees, such as
                        // methods of inner classes.
                        super.visitMethodDef(jcMethodDecl);
                    }
                });
            }
        }
        // Returning false leaves Repository unclaimed for other processors.
        return false;
    }

    /**
     * 增加@Param
     */
    private JCTree.JCAnnotation addParam(JCTree.JCVariableDecl param) {
        // The annotation's single argument is the parameter name as a string literal, so a
        // parameter named userId gets @Param("userId").
        return treeMaker.Annotation(
                methodHelp.select("shz.jdbc.annotation.Param"),
                List.of(treeMaker.Literal(param.name.toString())));
    }

    /**
     * 增加@Where
     */
    private JCTree.JCAnnotation addWhere(JCTree.JCVariableDecl param, Class<?> cls, boolean isIn) {
        // The common-type check comes first, so a common class only ever gets a column. Among the
        // other classes, Tuple2 is tested before isIn, so a class matching both gets BETWEEN.
        if (AccessibleHelp.isCommon(cls)) {
            return treeMaker.Annotation(
                    methodHelp.select("shz.jdbc.annotation.Where"),
                    List.of(treeMaker.Assign(
                            methodHelp.ident("column"),
                            treeMaker.Literal(DBHelp.humpToUnderlineLowerCase(param.name.toString())))));
        } else {
            if (cls != null && Tuple2.class.isAssignableFrom(cls)) {
                // 使用BETWEEN子句
                return treeMaker.Annotation(
                        methodHelp.select("shz.jdbc.annotation.Where"),
                        List.of(treeMaker.Assign(
                                        methodHelp.ident("column"),
                                        treeMaker.Literal(DBHelp.humpToUnderlineLowerCase(param.name.toString()))),
                                treeMaker.Assign(
                                        methodHelp.ident("condition"),
                                        methodHelp.select("shz.jdbc.enums.Condition.BETWEEN"))));
            }
            // IN is produced only for non-common classes that are not Tuple2.
            if (isIn) {
                // 使用IN子句
                return treeMaker.Annotation(
                        methodHelp.select("shz.jdbc.annotation.Where"),
                        List.of(treeMaker.Assign(
                                        methodHelp.ident("column"),
                                        treeMaker.Literal(DBHelp.humpToUnderlineLowerCase(param.name.toString()))),
                                treeMaker.Assign(
                                        methodHelp.ident("condition"),
                                        methodHelp.select("shz.jdbc.enums.Condition.IN"))));
            }
        }
        // Null means no @Where is generated for this parameter, and the callers that can get it skip it.
        return null;
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Repository is the only annotation this processor asks the compiler to route to it.
        return Collections.singleton(Repository.class.getCanonicalName());
    }

}
